/*
 * Holds one swappable per-step callback for elephants. handleStep forwards to the handler
 * registered last, and until a handler is registered, calls do nothing.
 */
package com.lannenor.entity.elephant;

import com.lannenor.entity.Elephant;

import java.util.Objects;
import java.util.function.Consumer;

public final class ElephantClientPresentation {
    private static Consumer<Elephant> stepHandler = entity -> {
    };

    private ElephantClientPresentation() {
    }

    public static void registerStepHandler(Consumer<Elephant> handler) {
        stepHandler = Objects.requireNonNull(handler);
    }

    public static void handleStep(Elephant elephant) {
        stepHandler.accept(elephant);
    }
}
