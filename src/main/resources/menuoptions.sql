-- The tables that MenuOptionChecker reads. Names are unqualified: run this in the schema
-- that is handed to getUserOptions.
CREATE TABLE applicatn (APPLICATN_OBJID BIGINT, abbrev VARCHAR(10));
CREATE TABLE installapp (INSTALLAPP_OBJID BIGINT, IN_FK_APP_INS_OBJD_1032281632 BIGINT, header VARCHAR(50));
CREATE TABLE user (USER_OBJID BIGINT, userid VARCHAR(10), GROUPID BIGINT);
CREATE TABLE menuoption (usrobjid BIGINT, menuoption_insapobjid BIGINT, MENUOPTION VARCHAR(50));
