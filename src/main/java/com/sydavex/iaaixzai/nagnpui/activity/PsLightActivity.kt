/*
 * Light tool: PsSeekActivity with mLight true, which screens a warm glow over the centre.
 */
package com.sydavex.iaaixzai.nagnpui.activity

class PsLightActivity : PsSeekActivity("光效", true)
