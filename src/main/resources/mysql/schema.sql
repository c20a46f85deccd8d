-- Tables the programs read (database test of the local MySQL/MariaDB):
--   mysql -uroot test < src/main/resources/mysql/schema.sql

-- 案由维表：代码、上级代码、名称（algorithm.MysqlMetaInfo）
CREATE TABLE IF NOT EXISTS tb_dim_ay_2016 (
    code VARCHAR(32) NOT NULL PRIMARY KEY,
    chief_code VARCHAR(32),
    name VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

-- 法院维表：代码、上级法院代码、名称（algorithm.MysqlMetaInfo）
CREATE TABLE IF NOT EXISTS tb_dim_fy (
    fy_code VARCHAR(32) NOT NULL PRIMARY KEY,
    per_fy_code VARCHAR(32),
    fy_name VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

-- 典型案例：案由和文书 JSON（database.testmysql）
CREATE TABLE IF NOT EXISTS tb_zgy_dianxinganli2 (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ay VARCHAR(255),
    content LONGTEXT
) DEFAULT CHARSET = utf8mb4;

-- 待导入的文书 JSON，es_flag 为 1 表示已导入 Elasticsearch（impexp.batchProcess）
CREATE TABLE IF NOT EXISTS tb_cube_jsoncontent_copy (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    ay VARCHAR(255),
    content LONGTEXT,
    es_flag TINYINT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;
