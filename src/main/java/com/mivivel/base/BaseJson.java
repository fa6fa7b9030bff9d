package com.mivivel.base;

/**
 * Base of the beans that fastjson fills from a response.
 */
public class BaseJson {
}
