/*
 * Holds only the MainActivity it was constructed with.
 */
package com.obribex.tvsche.component.activity

internal class MainActivityState(val activity: MainActivity)
