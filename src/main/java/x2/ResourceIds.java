/*
 * Finds the app's own resources by name, in the app's package.
 */
package x2;

import org.prirerel.mapyourtown.TownMapApplication;

/**
 * Resources are looked up by name at runtime, so a renamed or missing resource shows up as a
 * checked exception, not as a build error.
 */
public class ResourceIds {

    /**
     * The exception is checked, so every caller must catch it. Callers shown here print the stack
     * trace and go on without the resource.
     */
    public static class ResourceNotFoundException extends Exception {
        public ResourceNotFoundException(String message) {
            super(message);
        }
    }

    private static int id(String name, String type) throws ResourceNotFoundException {
        // getIdentifier returns 0 when nothing matches, so 0 means not found. The exception
        // message is "type/name", for example "string/no_map".
        int id = TownMapApplication.getContext().getResources().getIdentifier(name, type, TownMapApplication.appPackageName());
        if (id == 0) {
            throw new ResourceNotFoundException(type + "/" + name);
        }
        return id;
    }

    public static int stringId(String name) throws ResourceNotFoundException {
        return id(name, "string");
    }

    public static int layoutId(String name) throws ResourceNotFoundException {
        return id(name, "layout");
    }

    public static int viewId(String name) throws ResourceNotFoundException {
        return id(name, "id");
    }

    public static int xmlId(String name) throws ResourceNotFoundException {
        return id(name, "xml");
    }

    public static int colorId(String name) throws ResourceNotFoundException {
        return id(name, "color");
    }

    public static int attrId(String name) throws ResourceNotFoundException {
        return id(name, "attr");
    }

    public static int drawableId(String name) throws ResourceNotFoundException {
        return id(name, "drawable");
    }
}
