/*
 * Single-field body for entity recognition.
 */
package org.tellerix.avatar.ext.baidu.dto;

import lombok.Data;

@Data
public class RecognizeEntityRequest {
    private String text;
}
