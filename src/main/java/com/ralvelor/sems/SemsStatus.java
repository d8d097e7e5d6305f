package com.ralvelor.sems;

/** @hide */
public enum SemsStatus {
    /** Operation performed successfully */
    SEMS_STATUS_SUCCESS,

    /** Operation failed */
    SEMS_STATUS_FAILED,

    /** Unknown status */
    SEMS_STATUS_UNKNOWN
}
