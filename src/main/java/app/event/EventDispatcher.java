/*
 * Publishes named events to listeners that are called by reflection. register() files each
 * EventNameProvider under every trimmed name it reports, in one map shared by all dispatchers.
 * create() builds a dispatcher for a source and an event name, and setProperty() attaches data to
 * it. fire() looks up the providers filed under the source's name and calls on each one a public
 * method named after the event that takes an EventDispatcher. enqueue() instead hands the
 * dispatcher to a background thread, started on first use, which fires queued dispatchers in
 * arrival order.
 */
package app.event;

import com.renletro.foundation.utils.StringHashMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventDispatcher {
    static Log log = LogFactory.getLog(EventDispatcher.class);
    private boolean dispatched = false;
    /**
     * Collects each Throwable thrown by listeners during fire(), in call order; stays null when no
     * listener failed.
     */
    private Throwable[] errors;

    //事件监听器总集合  其中key 是事件名称, value 是监听器列表
    private static Map handlersByName = new HashMap();

    private Map properties = new StringHashMap();

    Command source;

    private String eventName;

    /**
     * Queue shared with EventFireThread and guarded by its own monitor, which both enqueue() and
     * the thread lock.
     */
    static List pendingEvents = new ArrayList();

    private static EventFireThread fireThread = null;

    private EventDispatcher(Command source, String eventName) {
        this.source = source;
        this.eventName = eventName;
    }

    public static EventDispatcher create(Command source, String eventName) {
        return new EventDispatcher(source, eventName);
    }

    /**
     * Duplicate names from one provider, or registering the same provider twice, add it to a list
     * more than once, so it is then called once per entry.
     */
    public static void register(EventNameProvider... eventNameProviders) {
        synchronized (handlersByName) {
            for (int n = 0; n < eventNameProviders.length; n++) {
                EventNameProvider handler = eventNameProviders[n];
                String[] eventNames = handler.getEventNames();
                for (int i = 0; i < eventNames.length; i++) {
                    String eventName = eventNames[i].trim();
                    List list = (List) handlersByName.get(eventName);
                    if (list == null) {
                        list = new ArrayList();
                        handlersByName.put(eventName, list);
                    }
                    list.add(handler);
                }
            }
        }
    }

    /**
     * Returns null when there is no source, otherwise this dispatcher, so errors can be inspected
     * afterwards. Each listener's lookup and call is separate: a provider without the method is
     * only logged, and any other failure is appended to errors, so later listeners still run.
     */
    public final EventDispatcher fire() {
        EventDispatcher result = this;
        if (this.source == null) {
            result = null;
        } else {
            List<EventNameProvider> list = (List)handlersByName.get(this.source.getName());
            if (list != null) {
                for (EventNameProvider handler : list) {
                    try {
                        Method method = handler.getClass().getMethod(this.eventName, new Class[]{EventDispatcher.class});//eventName就是监听器上的方法名
                        method.setAccessible(true);
                        //把this这个事件fire给监听器
                        method.invoke(handler, new Object[]{this});
                    } catch (NoSuchMethodException ex) {
                        log.error("监听器 [" + handler.getClass().getName() + "] 没有监听事件 [" + this.eventName + "]");
                    } catch (Throwable t) {
                        log.error("监听器 [" + handler.getClass().getName() + "]  执行听事件 [" + this.eventName + "] 出现异常", t);
                        Throwable[] throwables = {t};
                        if (this.errors == null) {
                            this.errors = throwables;
                        } else {
                            // ArrayUtils.addAll builds a new array, e.g. two earlier errors plus
                            // this one give a three-element array.
                            this.errors = (Throwable[]) ArrayUtils.addAll(this.errors, throwables);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns at once; the event runs later on the fire thread, which discards the result of
     * fire().
     */
    public final EventDispatcher enqueue() {
        if (fireThread == null) {
            fireThread = new EventFireThread();
            fireThread.start();
        }
        synchronized (pendingEvents) {
            pendingEvents.add(this);
            pendingEvents.notifyAll();
        }
        return this;
    }

    public final Object getProperty(String key) {
        return this.properties.get(key);
    }

    public final EventDispatcher setProperty(String key, Object value) {
        if (this.properties != null) {
            this.properties.put(key, value);
        }
        return this;
    }
}
