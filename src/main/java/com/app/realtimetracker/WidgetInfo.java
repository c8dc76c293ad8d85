/*
 * Mutable holder that pairs a widget's display name and class name with a checked flag. The fields
 * stay null and false until their setters run.
 */
package com.app.realtimetracker;

public class WidgetInfo {

    private String widget_name;
    private String widget_class;
    private boolean checked;

    public void setWidgetName(String widget_name) {
        this.widget_name = widget_name;
    }

    public void setWidgetClass(String widget_class) {
        this.widget_class = widget_class;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getWidgetName() {
        return widget_name;
    }

    public String getWidgetClass() {
        return widget_class;
    }

    public boolean getChecked() {
        return checked;
    }
}
