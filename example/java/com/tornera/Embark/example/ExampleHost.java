package com.tornera.Embark.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.galrotec.GalroTecPackage;
import com.tornera.Embark.radon.RadonPackage;
import com.zalnoria.mirroring.ReactNativeMfdMirroringPackage;
import com.zalnoria.neonupdater.RNNeonUpdaterPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The host's part of React Native, as its runtime does it, for running the project's packages here:
 * a ReactApplicationContext over the application, a current activity, every package loaded, events
 * printed, and @ReactMethods called from script lines with JavaScript-like arguments.
 * React Native's JavaScript side and JNI runtime can't run on a JVM; this stands in for both.
 *
 * A script line is one of:
 *   Module method args...          calls a @ReactMethod (args are JSON values; a Promise is added)
 *   wait ms                        lets time pass, running the main looper
 *   view Manager tag [{"width":w,"height":h}]   creates a view of a view manager, laid out at that size
 *   props tag {props}              sets a view's props
 *   command tag name args...       sends a view a command
 *   touch tag down|move|up|cancel x y         touches a view at a point
 *   display|video|motor|radon|neon verb args...   drives a stand-in (see its Commands class)
 * "$name" in a line is replaced by a value a stand-in has set, "$Module.method" by what that call last
 * resolved. Lines starting with # are comments.
 */
public class ExampleHost {

    /** The script lines of a stand-in. */
    public interface Commands {
        /**
         * Receives the line's second word as the verb and the rest of the line parsed as
         * consecutive JSON values.
         */
        void run(ExampleHost host, String verb, JSONArray args) throws Exception;
    }

    /**
     * Keyed by a line's first word; after wait, a match here wins over the view, props, command
     * and touch lines and over module calls.
     */
    private final Map<String, Commands> standIns = new HashMap<>();
    /**
     * Keyed by module name in package load order; a later module with the same name replaces the
     * earlier one, and nativeModule searches in this order.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> managers = new LinkedHashMap<>();
    /**
     * Views and their managers are stored under the tag given in a view line, so props, command
     * and touch lines need that view created first.
     */
    private final Map<Integer, View> views = new HashMap<>();
    private final Map<Integer, ViewManager> viewManagers = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    /**
     * StringBuffer's appends are synchronized, so print can be called from any thread without
     * interleaving lines.
     */
    private final StringBuffer output = new StringBuffer();
    private final ReactApplicationContext context;
    private final Activity activity;

    public ExampleHost(Application application) {
        standIns.put("display", DisplayCommands::run);
        standIns.put("motor", MotorCommands::run);
        standIns.put("video", VideoCommands::run);
        standIns.put("radon", RadonCommands::run);
        standIns.put("neon", NeonCommands::run);
        context = new ReactApplicationContext(application);
        // The context needs an instance before modules are created; every CatalystInstance call
        // goes to catalyst, which supplies inline queues, printing JS modules and module lookup.
        context.initializeWithInstance(proxy(CatalystInstance.class, this::catalyst));
        // setup takes the activity to its resumed state, and onHostResume then makes it the
        // context's current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        // Packages load in this order, which also fixes the order in which modules and managers
        // are printed.
        List<ReactPackage> packages = Arrays.asList(new GalroTecPackage(), new RNNeonUpdaterPackage(),
                new ReactNativeMfdMirroringPackage(), new RadonPackage());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                managers.put(manager.getName(), manager);
            }
        }
        // Modules are initialized only after every package has created its modules, so a module
        // that looks up another through the context can find it.
        for (NativeModule module : modules.values()) {
            module.initialize();
            List<String> names = new ArrayList<>();
            for (Method method : module.getClass().getMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class)) {
                    names.add(method.getName());
                }
            }
            // Sorting makes the printed list independent of getMethods, whose order is
            // unspecified.
            names.sort(null);
            print("module " + module.getName() + " " + names);
        }
        for (ViewManager manager : managers.values()) {
            print("view manager " + manager.getName() + " commands " + manager.getCommandsMap()
                    + " events " + new TreeMap<>(manager.getExportedCustomDirectEventTypeConstants()).keySet());
        }
    }

    public ReactApplicationContext getContext() {
        return context;
    }

    public View getView(int tag) {
        return views.get(tag);
    }

    /**
     * Each line goes both to the transcript that run returns and to standard output.
     */
    public void print(String line) {
        output.append(line).append('\n');
        System.out.println(line);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    /** Everything printed so far. */
    public String output() {
        return output.toString();
    }

    /** Runs script lines; returns everything printed so far. */
    public String run(String... lines) {
        // One argument may hold several lines, and each is trimmed, so indentation in a script
        // file does not matter.
        for (String line : lines) {
            for (String part : line.split("\n")) {
                runLine(part.trim());
            }
        }
        return output();
    }

    private void runLine(String line) {
        // Blank lines and # lines are skipped before substitution, so they are neither echoed nor
        // followed by an idle.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Plain text replacement: with displayPort set to 5000, "$displayPort" in the line becomes
        // 5000, and a null value is written as null.
        for (Map.Entry<String, Object> value : values.entrySet()) {
            line = line.replace("$" + value.getKey(), String.valueOf(value.getValue()));
        }
        // The echoed line shows the text after substitution.
        print("> " + line);
        // The line splits into at most three parts, and the third is kept whole for JSON parsing;
        // "touch 3 down 10 20" gives touch, 3 and "down 10 20".
        String[] words = line.split("\\s+", 3);
        try {
            List<Object> args = new ArrayList<>();
            // The rest is read as consecutive JSON values; unquoted words such as down become
            // strings, so "down 10 20" yields down, 10 and 20.
            JSONTokener tokener = new JSONTokener(words.length > 2 ? words[2] : "");
            while (tokener.more()) {
                args.add(tokener.nextValue());
            }
            if (words[0].equals("wait")) {
                idle(Long.parseLong(words[1]));
            } else if (standIns.containsKey(words[0])) {
                standIns.get(words[0]).run(this, words[1], new JSONArray(args));
            } else if (words[0].equals("view")) {
                // For a view line, words[2] begins with the tag, so the tag is also args[0] and
                // the optional size object is args[1].
                createView(words[1], Integer.parseInt(words[2].split("\\s+", 2)[0]), args.size() > 1 ? (JSONObject) args.get(1) : null);
            } else if (words[0].equals("props")) {
                int tag = Integer.parseInt(words[1]);
                // Props arrive as a JavaOnlyMap whose numbers are doubles, wrapped in the diff map
                // that updateProperties takes.
                viewManagers.get(tag).updateProperties(views.get(tag), new ReactStylesDiffMap(toMap((JSONObject) args.get(0))));
            } else if (words[0].equals("command")) {
                int tag = Integer.parseInt(words[1]);
                // The first parsed value is the command name, and the remaining values become the
                // command's arguments.
                command(tag, (String) args.get(0), args.subList(1, args.size()));
            } else if (words[0].equals("touch")) {
                touch(Integer.parseInt(words[1]), (String) args.get(0), ((Number) args.get(1)).floatValue(), ((Number) args.get(2)).floatValue());
            } else {
                // Any other first word is taken as a module name and the second word as one of its
                // @ReactMethods.
                call(words[0], words[1], args);
            }
        } catch (Throwable t) {
            // Reflective invocation wraps whatever the module threw, and unwrapping prints the
            // module's own exception; any failure is printed and the script continues with the
            // next line.
            Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
            print("error " + cause);
        }
        // Every line, failed or not, ends by running the main-looper work it posted, so callbacks
        // print before the next line is echoed.
        idle(0);
    }

    /** Runs the main looper's due work, then lets time pass while other threads work. */
    public void idle(long millis) {
        // The do-while runs the looper at least once; with millis 0 that is all it does, and
        // otherwise it keeps idling with 10 ms sleeps until the wall-clock deadline, so "wait 100"
        // makes about ten passes.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (millis > 0) {
                SystemClock.sleep(10);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void call(String moduleName, String methodName, List<Object> args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        // The first public method with this name and @ReactMethod is used, so overloads are not
        // told apart by their number of arguments.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Script values line up with parameters by position; a Promise slot gets a
                    // printing proxy in place of the value at that index.
                    if (types[i] == Promise.class) {
                        values[i] = promise(moduleName + "." + methodName);
                    } else {
                        // Missing trailing arguments become JSON null, which convert turns into
                        // null, or into zero or false for a primitive.
                        values[i] = convert(i < args.size() ? args.get(i) : JSONObject.NULL, types[i]);
                    }
                }
                Object result = method.invoke(module, values);
                // Kotlin methods returning Unit count as returning nothing; any other result is
                // printed as JSON, including a null result.
                if (method.getReturnType() != void.class && method.getReturnType() != kotlin.Unit.class) {
                    print("< " + moduleName + "." + methodName + " returned " + json(result));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * Each call gets its own promise named Module.method; resolving it stores the value under that
     * name, so later lines can use $Module.method.
     */
    private Promise promise(String name) {
        return proxy(Promise.class, (method, args) -> {
            if (method.getName().equals("resolve")) {
                set(name, args[0]);
                print("< " + name + " resolved " + json(args[0]));
            } else {
                // Reject calls pass code, message and throwable in different combinations. A first
                // String counts as the code only when more than one argument was given, so
                // reject("E_FAIL", "bad") prints code E_FAIL and message bad, while reject("bad")
                // prints code null and message bad. A Throwable supplies the message when no
                // String did.
                String code = null;
                String message = null;
                for (Object arg : args) {
                    if (arg instanceof String && code == null && args.length > 1) {
                        code = (String) arg;
                    } else if (arg instanceof String && message == null) {
                        message = (String) arg;
                    } else if (arg instanceof Throwable && message == null) {
                        message = String.valueOf(((Throwable) arg).getMessage());
                    }
                }
                print("< " + name + " rejected " + code + " " + message);
            }
            return null;
        });
    }

    private void createView(String managerName, int tag, JSONObject size) {
        ViewManager manager = managers.get(managerName);
        // The view gets a themed context over the host activity and a new responder handler; no
        // state diff or state wrapper is passed.
        View view = manager.createView(tag, new ThemedReactContext(context, activity), null, null, new JSResponderHandler());
        // Without a size object the view is laid out at 800 by 480, and a size object may set
        // either dimension on its own.
        int width = size == null ? 800 : size.optInt("width", 800);
        int height = size == null ? 480 : size.optInt("height", 480);
        // Measuring with EXACTLY specs and then laying out at the origin gives the view real
        // bounds, which touch coordinates and drawing depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // A second view line with the same tag replaces the stored view and manager.
        views.put(tag, view);
        viewManagers.put(tag, manager);
        print("view " + tag + " " + view.getClass().getSimpleName() + " " + width + "x" + height);
    }

    private void command(int tag, String name, List<Object> args) {
        ViewManager manager = viewManagers.get(tag);
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object arg : args) {
            pushValue(array, arg);
        }
        Map<String, Integer> commands = manager.getCommandsMap();
        // A known name in the manager's command map is sent as its integer id; any other name goes
        // to the string-command overload as given.
        if (commands != null && commands.containsKey(name)) {
            manager.receiveCommand(views.get(tag), commands.get(name), array);
        } else {
            manager.receiveCommand(views.get(tag), name, array);
        }
    }

    private void touch(int tag, String action, float x, float y) {
        View view = views.get(tag);
        // Any action other than down, move or up is sent as cancel.
        int code = action.equals("down") ? MotionEvent.ACTION_DOWN : action.equals("move") ? MotionEvent.ACTION_MOVE
                : action.equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and x and y are relative to the view.
        MotionEvent event = MotionEvent.obtain(now, now, code, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once the view has handled it.
        event.recycle();
    }

    /**
     * Handles the CatalystInstance calls modules make here; any other method answers with its
     * return type's default, so calls without a case do nothing.
     */
    private Object catalyst(Method method, Object[] args) {
        switch (method.getName()) {
            case "getReactQueueConfiguration":
                MessageQueueThread inline = proxy(MessageQueueThread.class, this::inlineQueue);
                // Every getter ending in QueueThread returns the same inline queue, so work a
                // module posts to the native-modules, JS or UI queue runs at once on the calling
                // thread.
                return proxy(ReactQueueConfiguration.class, (m, a) -> m.getName().endsWith("QueueThread") ? inline : null);
            case "getJSModule":
                Class<?> jsModule = (Class<?>) args[0];
                // A JS module is a proxy that prints its calls: emit as "event name payload",
                // receiveEvent as "view event tag name payload", and any other call with its
                // arguments as a JSON list.
                return proxy(jsModule, (m, a) -> {
                    if (m.getName().equals("emit")) {
                        print("event " + a[0] + " " + json(a[1]));
                    } else if (m.getName().equals("receiveEvent")) {
                        print("view event " + a[0] + " " + a[1] + " " + json(a[2]));
                    } else {
                        print("js " + jsModule.getSimpleName() + "." + m.getName() + " " + json(a == null ? null : Arrays.asList(a)));
                    }
                    return null;
                });
            case "getNativeModule":
                return nativeModule(args[0]);
            case "hasNativeModule":
                return nativeModule(args[0]) != null;
            case "getNativeModules":
                return modules.values();
            default:
                return defaultValue(method.getReturnType());
        }
    }

    /** The module of a class or of a JS name. */
    private NativeModule nativeModule(Object key) {
        for (NativeModule module : modules.values()) {
            // A Class key matches the first module that is an instance of it, and a String key
            // matches the module with that name; null comes back when none matches.
            if (key instanceof Class ? ((Class<?>) key).isInstance(module) : module.getName().equals(key)) {
                return module;
            }
        }
        return null;
    }

    private Object inlineQueue(Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "runOnQueue":
                ((Runnable) args[0]).run();
                return true;
            case "callOnQueue":
                // callOnQueue runs the callable right away and hands back an already completed
                // FutureTask, so get() returns without waiting.
                FutureTask<Object> task = new FutureTask<>((Callable<Object>) args[0]);
                task.run();
                return task;
            default:
                return defaultValue(method.getReturnType());
        }
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        // Object's equals, hashCode and toString are answered here, by identity and by the type's
        // simple name, so proxies work as map keys and print readably; every other method goes to
        // the handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getSimpleName();
            }
            return handler.handle(method, args);
        });
    }

    /**
     * A proxy method with a primitive return type must not return null, so it gets a boxed zero or
     * false; void and reference types get null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive() && type != void.class) {
            return type == long.class ? 0L : type == double.class ? 0.0 : type == float.class ? 0f : 0;
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toArray((JSONArray) value);
        }
        return value;
    }

    /**
     * Builds a map the way JavaScript values reach native code: every number becomes a double,
     * nested objects and arrays are converted recursively, and any other value becomes its string.
     */
    private static JavaOnlyMap toMap(JSONObject object) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    private static JavaOnlyArray toArray(JSONArray json) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (int i = 0; i < json.length(); i++) {
            pushValue(array, json.opt(i));
        }
        return array;
    }

    /**
     * Both null and JSON null push a null; all other values follow the same rules as toMap.
     */
    private static void pushValue(JavaOnlyArray array, Object value) {
        if (value == JSONObject.NULL || value == null) {
            array.pushNull();
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof JSONObject) {
            array.pushMap(toMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            array.pushArray(toArray((JSONArray) value));
        } else {
            array.pushString(String.valueOf(value));
        }
    }

    /**
     * Reads a Dynamic as the plain value that json prints; numbers come back as doubles, and null
     * or unknown types as null.
     */
    private static Object value(com.facebook.react.bridge.Dynamic dynamic) {
        switch (dynamic.getType()) {
            case Map:
                return dynamic.asMap();
            case Array:
                return dynamic.asArray();
            case Number:
                return dynamic.asDouble();
            case String:
                return dynamic.asString();
            case Boolean:
                return dynamic.asBoolean();
            default:
                return null;
        }
    }

    /** JSON text of what a module hands to JavaScript, map keys sorted. */
    public static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof ReadableMap) {
            ReadableMap map = (ReadableMap) value;
            // Entries are collected in a TreeMap so keys print sorted, and each value is rendered
            // recursively.
            TreeMap<String, String> entries = new TreeMap<>();
            for (ReadableMapKeySetIterator keys = map.keySetIterator(); keys.hasNextKey(); ) {
                String key = keys.nextKey();
                entries.put(key, json(value(map.getDynamic(key))));
            }
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                text.append(text.length() > 1 ? "," : "").append(JSONObject.quote(entry.getKey())).append(':').append(entry.getValue());
            }
            return text.append('}').toString();
        }
        if (value instanceof ReadableArray) {
            ReadableArray array = (ReadableArray) value;
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                items.add(value(array.getDynamic(i)));
            }
            // Arrays are read into a list and printed through the List case.
            return json(items);
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? "," : "").append(json(item));
            }
            return text.append(']').toString();
        }
        // Whole doubles print without a fraction, as JavaScript shows them: 42.0 prints 42 and 2.5
        // stays 2.5; infinities are excluded and print as Infinity.
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        // Strings, and any other value by its toString, print as quoted JSON strings.
        return JSONObject.quote(String.valueOf(value));
    }
}
