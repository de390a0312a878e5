package com.talrabex.webadmin.domain;

import java.util.LinkedHashMap;

/**
 * One field of a form as the views draw it: its input name, its HTML id, its label, its type
 * ("text", "password", "hidden", "checkbox", "select", "textarea", "button", "formHeader",
 * "array"; an empty type is a label alone) and whether it may be set for many rows at once.
 * A select carries its options (value to label), an "array" or a row its own fields.
 */
public class FormFieldProperties {

    private String name;
    private String id;
    private String label;
    private String type;
    private String batchEditable;
    private String fieldMessage;
    private LinkedHashMap<String, String> options;
    private FormFieldProperties[] fields;
    private String title;
    private String rowClassName;

    public FormFieldProperties(String name, String id, String label, String type, String batchEditable) {
        this.name = name;
        this.id = id;
        this.label = label;
        this.type = type;
        this.batchEditable = batchEditable;
    }

    public FormFieldProperties(String name, String id, String label, String type, String batchEditable,
            String fieldMessage) {
        this(name, id, label, type, batchEditable);
        this.fieldMessage = fieldMessage;
    }

    public FormFieldProperties(String name, String id, String label, String type, String batchEditable,
            LinkedHashMap<String, String> options) {
        this(name, id, label, type, batchEditable);
        this.options = options;
    }

    public FormFieldProperties(String name, String id, String label, String type, String batchEditable,
            LinkedHashMap<String, String> options, FormFieldProperties[] fields) {
        this(name, id, label, type, batchEditable, options);
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getBatchEditable() {
        return batchEditable;
    }

    public String getFieldMessage() {
        return fieldMessage;
    }

    public LinkedHashMap<String, String> getOptions() {
        return options;
    }

    public FormFieldProperties[] getFields() {
        return fields;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRowClassName() {
        return rowClassName;
    }

    public void setRowClassName(String rowClassName) {
        this.rowClassName = rowClassName;
    }
}
