/*
 * Extends StartupApplication without adding or overriding any member.
 */
package com.melterio.core.application;

import app.StartupApplication;

public class MelterioApplication extends StartupApplication {

}
