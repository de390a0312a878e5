/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.permission;

/**
 * The names of the roles and permissions. No name holds ':', and the two resolution names end in
 * their only '_', after which a stored permission carries its value.
 */
public class PermissionManager {

    public enum Permissions {
        Secure
    }

    public static String getRoleSuperAdmin() {
        return "SuperAdmin";
    }

    public static String getLunaAdministrator() {
        return "LUNA_Administrator";
    }

    public static String getViewerMaxExportResolution() {
        return "ViewerMaxExportResolution_";
    }

    public static String getViewerMaxViewableResolution() {
        return "ViewerMaxViewableResolution_";
    }

    public static String getLibraryEditorMediaCommit() {
        return "LibraryEditorMediaCommit";
    }

    public static String getLibraryEditorEntityCommit() {
        return "LibraryEditorEntityCommit";
    }

    public static String getLibraryEditorMediaCreate() {
        return "LibraryEditorMediaCreate";
    }

    public static String getLibraryEditorMediaDelete() {
        return "LibraryEditorMediaDelete";
    }

    public static String getLibraryEditorMediaEdit() {
        return "LibraryEditorMediaEdit";
    }

    public static String getLibraryEditorMediaView() {
        return "LibraryEditorMediaView";
    }

    public static String getLibraryEditorEntityCreate() {
        return "LibraryEditorEntityCreate";
    }

    public static String getLibraryEditorEntityDelete() {
        return "LibraryEditorEntityDelete";
    }

    public static String getLibraryEditorEntityEdit() {
        return "LibraryEditorEntityEdit";
    }

    public static String getLibraryEditorEntityRead() {
        return "LibraryEditorEntityRead";
    }

    public static String getLibraryEditorEntityEnable() {
        return "LibraryEditorEntityEnable";
    }

    public static String getLibraryEditorEntityExport() {
        return "LibraryEditorEntityExport";
    }

    public static String getLibraryEditorMediaEnable() {
        return "LibraryEditorMediaEnable";
    }

    public static String getViewerCollectionLevelAnnotations() {
        return "ViewerCollectionLevelAnnotations";
    }

    public static String getStudioCollectionCreate() {
        return "StudioCollectionCreate";
    }

    public static String getStudioCollectionDelete() {
        return "StudioCollectionDelete";
    }

    public static String getStudioCollectionEdit() {
        return "StudioCollectionEdit";
    }

    public static String getStudioTemplateCreate() {
        return "StudioTemplateCreate";
    }

    public static String getStudioTemplateDelete() {
        return "StudioTemplateDelete";
    }

    public static String getStudioTemplateEdit() {
        return "StudioTemplateEdit";
    }

    public static String getPublisherAccessAllowed() {
        return "PublisherAccessAllowed";
    }
}
