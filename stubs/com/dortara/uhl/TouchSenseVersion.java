/*
 * Stand-in for the outside haptics package com.dortara.uhl (served by no registry).
 * The versions of the device's haptics runtime that ImmVibe reports.
 */
package com.dortara.uhl;

public enum TouchSenseVersion {
    TWO_ZERO,
    THREE_THREE,
    THREE_FOUR,
    THREE_FIVE,
    UNKNOWN
}
