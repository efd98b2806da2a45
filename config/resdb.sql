-- Resource database schema read by ResDbHandler and MobileResHandler (HSQLDB dialect).
-- Each statement ends with a semicolon at the end of an unindented line.

-- test environments
CREATE TABLE tb_sut_env (
    env_id      INTEGER PRIMARY KEY,
    env_name    VARCHAR(64) NOT NULL UNIQUE
);

-- resource attributes set per environment
CREATE TABLE tb_env_res (
    env_id      INTEGER NOT NULL REFERENCES tb_sut_env(env_id),
    res_name    VARCHAR(64) NOT NULL,
    res_type    INTEGER NOT NULL,
    attr_name   VARCHAR(64) NOT NULL,
    attr_value  VARCHAR(1024)
);

-- attribute defaults per resource type; attr_use_default '1' makes the default apply
CREATE TABLE tb_res_attribute (
    res_type            INTEGER NOT NULL,
    attr_name           VARCHAR(64) NOT NULL,
    attr_default        VARCHAR(1024),
    attr_use_default    CHAR(1) DEFAULT '0' NOT NULL
);

-- system variables per environment
CREATE TABLE tb_sys_var (
    envid       INTEGER NOT NULL REFERENCES tb_sut_env(env_id),
    name        VARCHAR(64) NOT NULL,
    value       VARCHAR(1024)
);

-- phone number ranges per environment: next_number is the next number handed out
CREATE TABLE tb_phone_range (
    env_id      INTEGER NOT NULL REFERENCES tb_sut_env(env_id),
    range_name  VARCHAR(64) NOT NULL,
    next_number BIGINT NOT NULL,
    PRIMARY KEY (env_id, range_name)
);

-- hands out the next number of the range in the environment and moves the range on by the step;
-- status 1 on success, 0 with a description when the environment has no such range
CREATE PROCEDURE P_UPDATE_PHONENUMBER(IN p_env VARCHAR(64), IN p_range VARCHAR(64),
        IN p_step INTEGER, OUT p_phone VARCHAR(32), OUT p_desc VARCHAR(256), OUT p_status INTEGER)
    MODIFIES SQL DATA
BEGIN ATOMIC
    DECLARE v_env INTEGER;
    DECLARE v_next BIGINT;
    SET v_env = (SELECT env_id FROM tb_sut_env WHERE env_name = p_env);
    SET v_next = (SELECT next_number FROM tb_phone_range WHERE env_id = v_env AND range_name = p_range);
    IF v_next IS NULL THEN
        SET p_phone = NULL;
        SET p_desc = 'no phone number range ''' || p_range || ''' in test environment ''' || p_env || '''';
        SET p_status = 0;
    ELSE
        UPDATE tb_phone_range SET next_number = next_number + p_step
            WHERE env_id = v_env AND range_name = p_range;
        SET p_phone = CAST(v_next AS VARCHAR(32));
        SET p_desc = '';
        SET p_status = 1;
    END IF;
END;
