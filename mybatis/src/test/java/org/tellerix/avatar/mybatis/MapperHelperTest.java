/*
 * Integration tests that run the generic mapper setup against a MariaDB database. setUp builds a
 * MyBatis configuration, registers UserInfoMapper, runs MapperHelper over the configuration,
 * builds the session factory from it and then recreates the user_info table. Before each test the
 * table is truncated, so every test starts empty. The tests cover primary-key CRUD, id-range
 * counting, paging and streaming, and the case-keeping name conversion in StrUtil.
 */
package org.tellerix.avatar.mybatis;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tellerix.avatar.mybatis.helper.MapperHelper;
import org.tellerix.avatar.mybatis.utils.DbUtil;
import org.tellerix.avatar.mybatis.utils.StrUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class MapperHelperTest {

    private static SqlSessionFactory factory;

    private static void execute(String sql) throws Exception {
        // The session is opened with auto-commit, so DDL and TRUNCATE take effect without an
        // explicit commit.
        try (SqlSession session = factory.openSession(true);
             Connection conn = session.getConnection();
             Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        // Connection settings can be overridden with the system properties jdbc.url, jdbc.user and
        // jdbc.password.
        UnpooledDataSource dataSource = new UnpooledDataSource("org.mariadb.jdbc.Driver",
                System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/test"),
                System.getProperty("jdbc.user", "root"), System.getProperty("jdbc.password", ""));
        Configuration configuration = DbUtil.getMyBatisConfig();
        configuration.setEnvironment(new Environment("test", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(UserInfoMapper.class);
        new MapperHelper().processConfiguration(configuration);
        factory = new SqlSessionFactoryBuilder().build(configuration);
        execute("DROP TABLE IF EXISTS user_info");
        // The table has no remark column, so the transient field has nowhere to be stored.
        execute("CREATE TABLE user_info (id BIGINT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(32), create_time DATETIME)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        execute("DROP TABLE IF EXISTS user_info");
    }

    @BeforeEach
    void clear() throws Exception {
        execute("TRUNCATE TABLE user_info");
    }

    private static UserInfo user(String name) {
        UserInfo user = new UserInfo();
        user.setUserName(name);
        // 1656640800000 ends in 000, so it is a whole second. It survives the second-precision
        // DATETIME column unchanged and compares equal when read back.
        user.setCreateTime(new Date(1656640800000L));
        // Set only so the read-back can show that the transient field was not stored.
        user.setRemark("not stored");
        return user;
    }

    @Test
    void crudByPrimaryKey() {
        try (SqlSession session = factory.openSession(true)) {
            UserInfoMapper mapper = session.getMapper(UserInfoMapper.class);
            UserInfo user = user("alice");
            assertEquals(1, mapper.insert(user));
            // The insert is expected to write the generated key back into the object.
            assertNotNull(user.getId());

            UserInfo read = mapper.selectByPrimaryKey(user.getId());
            assertEquals("alice", read.getUserName());
            assertEquals(new Date(1656640800000L), read.getCreateTime());
            // The remark was set before the insert, but nothing stored it, so it reads back as
            // null.
            assertNull(read.getRemark());

            read.setUserName("bob");
            assertEquals(1, mapper.updateByPrimaryKey(read));
            assertEquals("bob", mapper.selectByPrimaryKey(user.getId()).getUserName());
            read.setUserName("carol");
            assertEquals(1, mapper.updateByPrimaryKeySelective(read));
            assertEquals("carol", mapper.selectByPrimaryKey(user.getId()).getUserName());

            assertEquals(1, mapper.deleteByPrimaryKey(user.getId()));
            // The row is already gone, so a second delete affects 0 rows.
            assertEquals(0, mapper.deleteByPrimaryKey(user.getId()));
            assertNull(mapper.selectByPrimaryKey(user.getId()));
        }
    }

    @Test
    void countsPagesAndStreamsOverRows() {
        try (SqlSession session = factory.openSession(true)) {
            UserInfoMapper mapper = session.getMapper(UserInfoMapper.class);
            for (int i = 1; i <= 5; i++) {
                mapper.insertSelective(user("u" + i));
            }
            // The column name is passed in as an argument. After five inserts into a truncated
            // table the ids run consecutively, so max - min is 4.
            long min = mapper.selectMinId("id");
            long max = mapper.selectMaxId("id");
            assertEquals(4, max - min);
            assertEquals(5, mapper.selectCountBetweenId(min, max, "id"));
            // The range is inclusive: min+1 through min+2 covers u2 and u3, which makes 2.
            assertEquals(2, mapper.selectCountBetweenId(min + 1, min + 2, "id"));

            List<String> streamed = new ArrayList<>();
            // Each row reaches the handler as it is read. Expecting u2..u4 means the arguments are
            // taken as offset 1 and three rows.
            mapper.selectPageByStream(context -> streamed.add(((UserInfo) context.getResultObject()).getUserName()), 1, 3);
            assertEquals(List.of("u2", "u3", "u4"), streamed);

            // min+1 is u2's id, and the expected u3, u4 are the next two rows with a larger id.
            assertEquals(List.of("u3", "u4"), names(mapper.selectByPageV2(min + 1, 2)));
            assertEquals(List.of("u1", "u2", "u3", "u4", "u5"), names(mapper.selectAll()));
            assertEquals(5, mapper.selectByPage().size());
            List<UserInfo> ids = mapper.selectAllIds();
            assertEquals(min, ids.get(0).getId());
            // Only the id is filled by this query. Other properties stay null.
            assertNull(ids.get(0).getUserName());
        }
    }

    private static List<String> names(List<UserInfo> users) {
        return users.stream().map(UserInfo::getUserName).collect(Collectors.toList());
    }

    @Test
    void camelhumpToUnderlineKeepsCase() {
        assertEquals("user_Name", StrUtil.camelhumpToUnderline("userName"));
        assertEquals("User_Info", StrUtil.camelhumpToUnderline("UserInfo"));
    }
}
