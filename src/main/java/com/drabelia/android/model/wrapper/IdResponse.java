package com.drabelia.android.model.wrapper;

import com.google.gson.annotations.Expose;

/**
 * Reply that only carries the id of what was created, e.g. an uploaded attachment: {"id": 42}.
 */
public class IdResponse {
    @Expose
    public Long id;
}
