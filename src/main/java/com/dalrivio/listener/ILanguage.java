package com.dalrivio.listener;

/**
 * A screen whose texts follow the SDK's language setting.
 */
public interface ILanguage {
}
