package com.braberel.android;

/**
 * Dummy class only for UML diagram creation
 */
public class UmlOptions {
}
