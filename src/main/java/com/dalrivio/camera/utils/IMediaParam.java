package com.dalrivio.camera.utils;

/**
 * The parameters of a camera filter (tone values, beauty, lookup).
 */
public interface IMediaParam {
}
