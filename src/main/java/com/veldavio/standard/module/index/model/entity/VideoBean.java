package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A video as the VideoView2 screens receive it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoBean {
}
