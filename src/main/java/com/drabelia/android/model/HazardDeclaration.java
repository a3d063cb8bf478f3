package com.drabelia.android.model;

/**
 * The hazard declaration text shown at the end of a job's hazard list.
 */
public class HazardDeclaration {
    public String hazardDeclaration;

    public HazardDeclaration() {
    }
}
