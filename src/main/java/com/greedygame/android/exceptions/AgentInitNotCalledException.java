package com.greedygame.android.exceptions;

/**
 * Thrown when a float unit is asked for before the agent was initialised.
 */
public class AgentInitNotCalledException extends Exception {
}
