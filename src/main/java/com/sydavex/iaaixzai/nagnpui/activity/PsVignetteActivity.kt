/*
 * Vignette tool: PsSeekActivity with mLight false, which darkens the edges by the chosen strength.
 */
package com.sydavex.iaaixzai.nagnpui.activity

class PsVignetteActivity : PsSeekActivity("暗角", false)
