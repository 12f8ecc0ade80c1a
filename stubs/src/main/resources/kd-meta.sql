-- Stand-in for the platform's meta tables, in the one embedded database of the stand-in.
CREATE SEQUENCE IF NOT EXISTS kd_ids START WITH 1000000000;
-- forms: their number and entity, their names by locale
CREATE TABLE IF NOT EXISTS t_meta_formdesign (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fentityid VARCHAR);
CREATE TABLE IF NOT EXISTS t_meta_formdesign_l (fid VARCHAR, flocaleid VARCHAR, fname VARCHAR);
-- entities and the apps they belong to
CREATE TABLE IF NOT EXISTS t_meta_entity (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fkey VARCHAR);
CREATE TABLE IF NOT EXISTS t_meta_bizunitrelform (fformid VARCHAR, fbizappid VARCHAR);
-- an entity's operations: one row per operation and locale, fopbiz listing its business plug-ins, comma separated
CREATE TABLE IF NOT EXISTS t_meta_operate (fentitynumber VARCHAR, fkey VARCHAR, fseq INT DEFAULT 0, fopbiz VARCHAR, flocaleid VARCHAR, fname VARCHAR);
-- the entity behind each table id that link rows keep in their _stableid
CREATE TABLE IF NOT EXISTS t_meta_tabledefine (ftableid BIGINT PRIMARY KEY, fentitynumber VARCHAR);
