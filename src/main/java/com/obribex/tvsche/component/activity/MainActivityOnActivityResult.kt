package com.obribex.tvsche.component.activity

internal class MainActivityOnActivityResult(val activity: MainActivity)
