package com.meizu.business.user.task;

/**
 * Runs a script task (category 2): the applet operation goes to the TSM script address. It is sent
 * the same way as an OTA task: the input JSON is posted with the device headers and the reply body
 * is the task's data.
 */
public class ScriptContextTask extends OtaContextTask {
}
