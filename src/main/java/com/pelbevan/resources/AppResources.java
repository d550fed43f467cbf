/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelbevan.resources;

public final class AppResources {
}
