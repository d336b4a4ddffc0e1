/*
 * Entity for the user_info table. The static constant and the @Transient remark are not expected
 * to map to columns.
 */
package org.tellerix.avatar.mybatis;

import java.util.Date;

import lombok.Data;
import org.tellerix.avatar.mybatis.annotation.Transient;

@Data
public class UserInfo {
    public static final String UNUSED = "not a column";
    private Long id;
    private String userName;
    private Date createTime;
    @Transient
    private String remark;
}
