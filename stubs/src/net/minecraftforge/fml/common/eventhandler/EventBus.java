package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Forge's event bus: calls each registered object's {@link SubscribeEvent} methods
 * whose parameter accepts the posted event, higher priority first.
 */
public class EventBus {
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Registering the same object twice adds its handlers twice here, whereas Forge ignores the
     * second registration.
     */
    public synchronized void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Forge throws IllegalArgumentException for an annotated method without exactly one
            // parameter; this stub silently skips such a method.
            if (subscribe != null && method.getParameterTypes().length == 1) {
                handlers.add(new Handler(target, method, subscribe.priority()));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.priority));
    }

    public void post(Event event) {
        List<Handler> current;
        synchronized (this) {
            current = new ArrayList<>(handlers);
        }
        for (Handler handler : current) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.target, event);
            } catch (InvocationTargetException error) {
                Throwable cause = error.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    private static final class Handler {
        final Object target;
        final Method method;
        final EventPriority priority;

        Handler(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }
}
