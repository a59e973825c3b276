/*
 * Movement categories chosen by MovementTracker.classify; ABNORMAL marks a teleport-sized jump.
 */
package dev.syvolor.frameguard.movement;

public enum MovementState {
    STILL,
    WALKING,
    SPRINTING,
    RIDING,
    BOATING,
    FLYING,
    ELYTRA,
    ABNORMAL
}
