/*
 * Names the load-failure reasons, whose ordinal is the numeric reason a failure message carries.
 */
package com.baidu.mobad.feeds.remote;

/**
 * Why a load failed; its ordinal is sent as "p_reason".
 */
public enum NativeErrorCode {
	LOAD_AD_FAILED, CONFIG_ERROR
}
