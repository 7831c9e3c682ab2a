package com.alveren.foodtrack;

/**
 * Has no members. Declared final so it cannot be subclassed.
 */
public final class AppConstants {
}
