// Stand-in for the ActionCable client library (not served): the subscriptions of one consumer.
package com.hosopy.actioncable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.annotation.Data;
import com.hosopy.actioncable.annotation.Perform;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the consumer's subscriptions in creation order under a lock on the list, and all() hands
 * out a copy so callers iterate without holding that lock. A typed create wraps a plain
 * subscription in a proxy and records the proxy-to-subscription link by identity, so remove
 * accepts either the proxy or the plain object; removing an unknown or already removed one sends
 * nothing.
 */
public class Subscriptions {
    private final Consumer consumer;
    private final List<CableSubscription> subscriptions = new ArrayList<>();
    private final Map<Subscription, CableSubscription> typed = new IdentityHashMap<>();

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    /** Adds a subscription; it is sent to the server once the cable has welcomed the client. */
    public Subscription create(Channel channel) {
        CableSubscription subscription = new CableSubscription(consumer, channel.toIdentifier());
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
        consumer.subscribeIfWelcomed(subscription);
        return subscription;
    }

    /**
     * Adds a subscription typed as an interface that extends Subscription: its Subscription methods
     * act on the subscription, and each method marked @Perform("action") performs that action with
     * its @Data("key") arguments as the data.
     */
    @SuppressWarnings("unchecked")
    public <T extends Subscription> T create(Channel channel, Class<T> type) {
        Subscription subscription = create(channel);
        Gson gson = new Gson();
        T typedSubscription = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return type.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                }
            }
            Perform perform = method.getAnnotation(Perform.class);
            if (perform == null) {
                try {
                    Object result = method.invoke(subscription, args);
                    return result == subscription ? proxy : result;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            JsonObject data = new JsonObject();
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Data) {
                        data.add(((Data) annotation).value(), gson.toJsonTree(args[i]));
                    }
                }
            }
            subscription.perform(perform.value(), data);
            return null;
        });
        synchronized (subscriptions) {
            typed.put(typedSubscription, (CableSubscription) subscription);
        }
        return typedSubscription;
    }

    /** Drops a subscription and tells the server (the "unsubscribe" command). */
    public void remove(Subscription subscription) {
        CableSubscription cable;
        synchronized (subscriptions) {
            CableSubscription viaType = typed.remove(subscription);
            cable = viaType != null ? viaType
                    : subscription instanceof CableSubscription ? (CableSubscription) subscription : null;
            if (cable == null || !subscriptions.remove(cable)) return;
        }
        consumer.send("unsubscribe", cable.identifier, null);
    }

    List<CableSubscription> all() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }
}
