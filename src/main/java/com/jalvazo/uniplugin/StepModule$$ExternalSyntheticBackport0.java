/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalvazo.uniplugin;

public final class StepModule$$ExternalSyntheticBackport0 {
}
