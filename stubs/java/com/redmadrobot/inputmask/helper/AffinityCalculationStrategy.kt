// Stand-in for RedMadRobot's input-mask (not served here; see ../MaskedTextChangedListener.kt): how a format is chosen.
package com.redmadrobot.inputmask.helper

enum class AffinityCalculationStrategy {
    // The format whose result keeps the longest part of the typed text's beginning wins.
    PREFIX
}
