/*
 * Mutable response carrying one build information string, which stays null until setBuildInfo is
 * called.
 */
package com.dradelio.libglyph.model.response;

public class GetBuildInformationResponse extends AbstractGlyphResponse {
    private String buildInfo;

    public String getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(String buildInfo) {
        this.buildInfo = buildInfo;
    }
}
