package com.altavan.thirdplatform.google.bean;

/**
 * YouTube live streaming body named by GoogleAPI; its fields come with the live-streaming client
 * (GooglePlatformClient), which is not in the build yet.
 */
public class ReqLiveSteam {
}
