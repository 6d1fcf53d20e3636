package com.dralatec;

import com.dralatec.gifting.GrowGifting;
import com.dralatec.highway.GrowHighway;
import com.dralatec.highway.HighwayConnector;
import com.dralatec.leaderboards.GrowLeaderboards;
import com.dralatec.sync.GrowSync;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: clears the singletons that outlive a test, then records all that is posted on the bus
 * and the thread that posted it.
 */
public class BusRecorder {
    public final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Lets a test check which thread an event came from.
     */
    public final Map<Object, Thread> postedOn = new ConcurrentHashMap<>();

    /**
     * Nulls each class's static instance field by reflection so that every test starts from new
     * singletons.
     */
    public static BusRecorder afterReset() throws Exception {
        for (Class<?> type : new Class<?>[] {BusProvider.class, GrowHighway.class, HighwayConnector.class,
                GrowSync.class, GrowGifting.class, GrowLeaderboards.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BusRecorder recorder = new BusRecorder();
        // Registered after the reset so it lands on the new bus, not the discarded one.
        BusProvider.getInstance().register(recorder);
        return recorder;
    }

    @Subscribe
    public void record(Object event) {
        postedOn.put(event, Thread.currentThread());
        events.add(event);
    }

    public List<Class<?>> types() {
        List<Class<?>> types = new ArrayList<>();
        for (Object event : events) {
            types.add(event.getClass());
        }
        return types;
    }

    public <T> T first(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    /**
     * Waits for an event of the type, then for the thread that posted it to end; the events stay.
     */
    public <T> T awaitDone(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        T event;
        // Polls every 10 ms for up to 10 s; on timeout, event stays null.
        while ((event = first(type)) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread poster = postedOn.get(event);
        // An event posted on the caller's own thread leaves no other thread to join.
        if (poster != Thread.currentThread()) {
            // Joining lets the poster's later posts land before the caller reads events.
            poster.join(10000);
        }
        return event;
    }

    /**
     * Waits for an event of the type posted from another thread, taking it and what came before.
     */
    public <T> T take(Class<T> type) throws InterruptedException {
        Object event;
        do {
            // Unlike awaitDone this removes events, and yields null after 10 s with nothing new.
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !type.isInstance(event));
        return type.cast(event);
    }
}
