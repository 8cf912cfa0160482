// Stand-in for the AppNext SDK (no registry serves it): the kind of creative that loaded.
package com.appnext.core;

public enum AppnextAdCreativeType { STATIC }
