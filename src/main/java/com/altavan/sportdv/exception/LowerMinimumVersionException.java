package com.altavan.sportdv.exception;

/**
 * The camera's firmware is older than the lowest version the upgrade accepts.
 */
public class LowerMinimumVersionException extends RuntimeException {
}
