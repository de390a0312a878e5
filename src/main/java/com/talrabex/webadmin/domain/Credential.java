/*
 * JPA entity for a named credential: a set of nullable Boolean permission flags, a
 * semicolon-separated list of allowed upload formats, and a list of roles held only in memory. The
 * mapping goes through the getters and setters, and validation checks the annotated fields.
 */
package com.talrabex.webadmin.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

@Entity
@Table(name = "CREDENTIALS")
public class Credential {
	
	/**
	 * Null until the persistence provider assigns a generated key on save, unless the id
	 * constructor sets it.
	 */
	private Integer id;

	/**
	 * Bean Validation rejects a null, empty or whitespace-only name.
	 */
	@NotBlank
	private String name;
	private String description;
    /**
     * These are Boolean wrappers, so any flag can be null; unboxing one into a boolean before it
     * is set throws a NullPointerException.
     */
    private Boolean exportAllowed;
    private Boolean useAsDefault;
    private Boolean publicContentAllowed;
    private Boolean uploadAllowed;
    private Boolean facetsRestricted;
    private Boolean fullyRestricted;
    /**
     * Bounds the format list to 255 characters; the default set by the name constructor fits
     * within this.
     */
    @Length(min = 0, max = 255)
    private String supportedUploadFormats;
	
	/**
	 * Starts as an empty list rather than null, so callers can add roles right away.
	 */
	private List<CredentialRole> credentialRoles = new ArrayList<CredentialRole>();

	/**
	 * Being transient, the roles are neither loaded nor saved with the entity and must be filled
	 * in by other code.
	 */
	@Transient
	public List<CredentialRole> getCredentialRoles() {
		return credentialRoles;
	}

	/**
	 * Stores the given reference as is, so a null here replaces the empty default.
	 */
	public void setCredentialRoles(List<CredentialRole> credentialRoles) {
		this.credentialRoles = credentialRoles;
	}
	
    @Id
    @GeneratedValue
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Leaves every field null; JPA needs this no-arg constructor.
	 */
	public Credential()
    {
    }


    /**
     * Sets four flags to false, but facetsRestricted and fullyRestricted stay null.
     */
    public Credential(String name)
    {
        this.name = name;
        
        this.description = "";
        this.exportAllowed = false;
        this.useAsDefault = false;
        this.publicContentAllowed = false;
        this.uploadAllowed = false;
        // Extensions are lower-case, without dots, and separated by semicolons.
        this.supportedUploadFormats = "pdf;jpg;png;gif;tiff;tif;bmp;jpeg;m4v;f4v;mov;mp4;flv";
    }
	
	/**
	 * Sets only the id; every other field stays null.
	 */
	public Credential(Integer id){
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getExportAllowed() {
      return exportAllowed;
    }

    public void setExportAllowed(Boolean exportAllowed) {
      this.exportAllowed = exportAllowed;
    }

    public Boolean getUseAsDefault() {
      return useAsDefault;
    }

    public void setUseAsDefault(Boolean useAsDefault) {
      this.useAsDefault = useAsDefault;
    }

    public Boolean getPublicContentAllowed() {
      return publicContentAllowed;
    }

    public void setPublicContentAllowed(Boolean publicContentAllowed) {
        this.publicContentAllowed = publicContentAllowed;
    }

    public Boolean getUploadAllowed() {
        return uploadAllowed;
    }

    public void setUploadAllowed(Boolean uploadAllowed) {
        this.uploadAllowed = uploadAllowed;
    }

    public String getSupportedUploadFormats() {
      return supportedUploadFormats;
    }

    public void setSupportedUploadFormats(String supportedUploadFormats) {
      this.supportedUploadFormats = supportedUploadFormats;
    }

    public Boolean getFacetsRestricted() {
        return facetsRestricted;
    }

    public void setFacetsRestricted(Boolean facetsRestricted) {
        this.facetsRestricted = facetsRestricted;
    }

    public Boolean getFullyRestricted() {
        return fullyRestricted;
    }

    public void setFullyRestricted(Boolean fullyRestricted) {
        this.fullyRestricted = fullyRestricted;
    }
}
