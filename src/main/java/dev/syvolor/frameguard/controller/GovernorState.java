package dev.syvolor.frameguard.controller;

/**
 * HOLDING while decisions are not allowed; the others follow active time against the budget.
 */
public enum GovernorState {
    HOLDING,
    STABLE,
    REDUCING,
    AT_MINIMUM,
    RECOVERING
}
