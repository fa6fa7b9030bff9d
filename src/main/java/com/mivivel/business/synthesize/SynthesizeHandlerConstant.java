package com.mivivel.business.synthesize;

/**
 * Marks the classes that handle the synthesizer's events.
 */
public interface SynthesizeHandlerConstant {
}
