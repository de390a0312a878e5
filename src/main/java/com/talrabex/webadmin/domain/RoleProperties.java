/*
 * Holds one role's settings as a plain mutable bean: a role name, resolution limits, a
 * default-role flag, collection identifiers, and separate permission flags for media and for
 * entities. The no-argument constructor gives every field a non-null default, and the name
 * constructor builds on it. Callers then set fields through the paired setters, and JAXB can bind
 * the bean as an XML root element. No setter checks its value or links one flag to another, so
 * keeping the flags consistent is up to callers.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.validator.constraints.NotBlank;

/**
 * The root element is named roleProperties, and JAXB needs the public no-argument constructor
 * below to build instances.
 */
@XmlRootElement(name="roleProperties")
public class RoleProperties
{
    
    /**
     * This name is kept apart from role below: toString reads this field, while validation applies
     * only to role.
     */
    private String roleName;
    private boolean collectionLevelAnnotations;
    /**
     * Both resolution limits are stored as text and default to "0", so nothing here checks that
     * they are numeric or within a range.
     */
    private String maxViewableResolution;
    private String maxExportResolution;
    
    /**
     * The media flags include a view permission but no export flag, while the entity group below
     * has read and export instead.
     */
    private boolean editorMediaView;
    private boolean editorMediaCreate;
    private boolean editorMediaEdit;
    /**
     * The combined add/edit flag is stored on its own, so setting it does not change the separate
     * create or edit flags.
     */
    private boolean editorMediaAddEditCombined;
    private boolean editorMediaDelete;
    private boolean editorMediaEnable;
   
    private boolean editorEntityRead;
    private boolean editorEntityCreate; 
    private boolean editorEntityEdit;
    private boolean editorEntityAddEditCombined;
    private boolean editorEntityDelete;
    private boolean editorEntityEnable;
    private boolean editorEntityExport;
   
    /**
     * The commit flags sit apart from the media and entity groups and are read and written through
     * their own accessors.
     */
    private boolean editorMediaCommit;   
    private boolean editorEntityCommit;
       
    
    private boolean defaultRole;
    
    
    @NotBlank
    private String role;
    /**
     * collectionId is the first part of the toString key.
     */
    private String collectionId;
    private String collectionName;
    private String collectionType;
 
    
    /**
     * The false assignments match Java's field defaults. The string assignments matter, because
     * they keep every string field non-null after construction.
     */
    public RoleProperties()
    {
        this.roleName = "";
        this.collectionLevelAnnotations = false;
        // Both limits start as the text "0", not as null.
        this.maxViewableResolution = "0";
        this.maxExportResolution = "0";
        
        this.editorMediaView = false;
        this.editorMediaCreate = false;
        this.editorMediaEdit = false;
        this.editorMediaAddEditCombined = false;
        this.editorMediaDelete = false;
        this.editorMediaEnable = false;
        
        this.editorEntityRead = false;
        this.editorEntityCreate = false;
        this.editorEntityEdit = false;
        this.editorEntityAddEditCombined = false;
        this.editorEntityDelete = false;
        this.editorEntityEnable = false;
        this.editorEntityExport = false;
        
        this.editorMediaCommit = false;
        this.editorEntityCommit = false;
        
        this.defaultRole = false;
        
        this.role = "";
        this.collectionId = "";
        this.collectionName = "";
        this.collectionType = "";
    }
    
    /**
     * Calls this() first, so every other field gets the same defaults before roleName is
     * overwritten; passing null leaves roleName null.
     */
    public RoleProperties(String roleName)
    {
        this();
        this.roleName = roleName;
    }

    public String getRoleName()
    {
        return roleName;
    }


    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }


    public boolean isCollectionLevelAnnotations()
    {
        return collectionLevelAnnotations;
    }

    public void setCollectionLevelAnnotations(boolean collectionLevelAnnotations)
    {
        this.collectionLevelAnnotations = collectionLevelAnnotations;
    }

    public String getMaxViewableResolution()
    {
        return maxViewableResolution;
    }

    public void setMaxViewableResolution(String maxViewableResolution)
    {
        this.maxViewableResolution = maxViewableResolution;
    }

    public String getMaxExportResolution()
    {
        return maxExportResolution;
    }

    public void setMaxExportResolution(String maxExportResolution)
    {
        this.maxExportResolution = maxExportResolution;
    }

    public boolean isEditorMediaCommit()
    {
        return editorMediaCommit;
    }

    public void setEditorMediaCommit(boolean editorMediaCommit)
    {
        this.editorMediaCommit = editorMediaCommit;
    }

    @Transient
    public String getCollectionName()
    {
        return collectionName;
    }


    public void setCollectionName(String collectionName)
    {
        this.collectionName = collectionName;
    }

    @Transient
    public String getRole()
    {
        return role;
    }


    public void setRole(String role)
    {
        this.role = role;
    }

    @Transient
    public String getCollectionId() 
    {
        return collectionId;
    }


    public void setCollectionId(String collectionId)
    {
        this.collectionId = collectionId;
    }


    /**
     * The default-role flag is false unless a caller sets it.
     */
    public boolean isDefaultRole()
    {
        return defaultRole;
    }


    public void setDefaultRole(boolean defaultRole)
    {
        this.defaultRole = defaultRole;
    }


    public boolean isEditorMediaView()
    {
        return editorMediaView;
    }


    public void setEditorMediaView(boolean editorMediaView)
    {
        this.editorMediaView = editorMediaView;
    }


    public boolean isEditorMediaCreate()
    {
        return editorMediaCreate;
    }


    public void setEditorMediaCreate(boolean editorMediaCreate)
    {
        this.editorMediaCreate = editorMediaCreate;
    }


    public boolean isEditorMediaEdit()
    {
        return editorMediaEdit;
    }


    public void setEditorMediaEdit(boolean editorMediaEdit)
    {
        this.editorMediaEdit = editorMediaEdit;
    }


    public boolean isEditorMediaDelete()
    {
        return editorMediaDelete;
    }


    public void setEditorMediaDelete(boolean editorMediaDelete)
    {
        this.editorMediaDelete = editorMediaDelete;
    }


    public boolean isEditorEntityRead()
    {
        return editorEntityRead;
    }


    public void setEditorEntityRead(boolean editorEntityRead)
    {
        this.editorEntityRead = editorEntityRead;
    }


    public boolean isEditorEntityCreate()
    {
        return editorEntityCreate;
    }


    public void setEditorEntityCreate(boolean editorEntityCreate)
    {
        this.editorEntityCreate = editorEntityCreate;
    }


    public boolean isEditorEntityEdit()
    {
        return editorEntityEdit;
    }


    public void setEditorEntityEdit(boolean editorEntityEdit)
    {
        this.editorEntityEdit = editorEntityEdit;
    }


    public boolean isEditorEntityDelete()
    {
        return editorEntityDelete;
    }


    public void setEditorEntityDelete(boolean editorEntityDelete)
    {
        this.editorEntityDelete = editorEntityDelete;
    }


    public boolean isEditorMediaEnable()
    {
        return editorMediaEnable;
    }


    public void setEditorMediaEnable(boolean editorMediaEnable)
    {
        this.editorMediaEnable = editorMediaEnable;
    }


    public boolean isEditorEntityEnable()
    {
        return editorEntityEnable;
    }


    public void setEditorEntityEnable(boolean editorEntityEnable)
    {
        this.editorEntityEnable = editorEntityEnable;
    }


    public boolean isEditorEntityExport()
    {
        return editorEntityExport;
    }


    public void setEditorEntityExport(boolean editorEntityExport)
    {
        this.editorEntityExport = editorEntityExport;
    }


    public boolean isEditorEntityAddEditCombined()
    {
        return editorEntityAddEditCombined;
    }


    public void setEditorEntityAddEditCombined(boolean editorEntityAddEditCombined)
    {
        this.editorEntityAddEditCombined = editorEntityAddEditCombined;
    }


    public boolean isEditorMediaAddEditCombined()
    {
        return editorMediaAddEditCombined;
    }


    public void setEditorMediaAddEditCombined(boolean editorMediaAddEditCombined)
    {
        this.editorMediaAddEditCombined = editorMediaAddEditCombined;
    }


    public boolean isEditorEntityCommit()
    {
        return editorEntityCommit;
    }


    public void setEditorEntityCommit(boolean editorEntityCommit)
    {
        this.editorEntityCommit = editorEntityCommit;
    }

    public String getCollectionType()
    {
        return collectionType;
    }

    public void setCollectionType(String collectionType)
    {
        this.collectionType = collectionType;
    }

    /**
     * Builds a key from collectionId and roleName, e.g. "c1" and "editor" give "c1-editor". A
     * freshly built default instance gives just "-", and a null field is printed as "null".
     */
    @Override
    public String toString() 
    {
      return collectionId+"-"+roleName;
    }

}
