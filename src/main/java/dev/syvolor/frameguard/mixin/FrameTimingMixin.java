/*
 * Injects calls into the client's Minecraft class: one at the start of each runTick, and three in
 * each renderFrame, at its start, just after it assigns frameTimeNs, and at its return. Each hook
 * only forwards to a no-argument static FrameTimingBridge method. Every injection uses require =
 * 0, so a target that cannot be found is skipped instead of failing the mixin.
 */
package dev.syvolor.frameguard.mixin;

import dev.syvolor.frameguard.FrameTimingBridge;

import net.minecraft.client.Minecraft;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
abstract class FrameTimingMixin {
    @Inject(method = "runTick", at = @At("HEAD"), require = 0)
    private void frameguard$startClientIteration(boolean advanceGameTime, CallbackInfo callbackInfo) {
        FrameTimingBridge.clientIterationStarted();
    }

    @Inject(method = "renderFrame", at = @At("HEAD"), require = 0)
    private void frameguard$startFrame(boolean renderLevel, CallbackInfo callbackInfo) {
        FrameTimingBridge.frameStarted();
    }

    /**
     * Shift.AFTER places the call after the PUTFIELD, so the new frameTimeNs value is already
     * stored when the bridge runs.
     */
    @Inject(
            method = "renderFrame",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/Minecraft;frameTimeNs:J", opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER),
            require = 0
    )
    private void frameguard$activeWorkComplete(boolean renderLevel, CallbackInfo callbackInfo) {
        FrameTimingBridge.activeWorkCompleted();
    }

    @Inject(method = "renderFrame", at = @At("RETURN"), require = 0)
    private void frameguard$endFrame(boolean renderLevel, CallbackInfo callbackInfo) {
        FrameTimingBridge.frameEnded();
    }
}
