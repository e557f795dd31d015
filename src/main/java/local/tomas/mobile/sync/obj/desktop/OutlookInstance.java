/*
 * Subclasses the Outlook application so that code holding only an _Application can find the
 * matching OutlookInstance and its converter factory. Every instance registers itself in a static
 * map keyed by the application's native dispatch pointer, and finalize removes that entry.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacobgen.microsoft.outlook._Application;

import java.util.HashMap;
import java.util.Map;

import local.tomas.outlook.OutlookApplication;

public class OutlookInstance extends OutlookApplication {
    /**
     * This static registry is shared by all instances. findInstance returns null for a pointer
     * that no instance has registered.
     */
    private static Map<Integer, OutlookInstance> instances = new HashMap<Integer, OutlookInstance>();

    private final VariantConverterFactory converterFactory;

    public OutlookInstance() {
        instances.put(getApplication().m_pDispatch, this);
        // The factory is built from the application's null date, which it takes in its
        // constructor.
        converterFactory = new VariantConverterFactory(getNullDate());
    }

    @Override
    protected void finalize() throws Throwable {
        instances.remove(getApplication().m_pDispatch);
        super.finalize();
    }

    public static OutlookInstance findInstance(_Application app) {
        return instances.get(app.m_pDispatch);
    } 

    public VariantConverterFactory getConverterFactory() {
        return converterFactory;
    }

    public void close() {
    }
}
