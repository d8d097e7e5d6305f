package com.meizu.business.user.task;

/**
 * Runs a script task (category 2): the applet operation goes to the TSM script address. It runs
 * the same way as an OTA task, through SnbTask's loop on the address it was given.
 */
public class ScriptContextTask extends OtaContextTask {
}
