-- Schema of the asset gps_data.db, which BaseDatabase copies to the device on first start
-- (GpsDatabaseHelper; GpsDatabaseHelper.upgrade creates the same table when it is missing).
-- The build turns this file into the asset: sqlite3 <out>/gps_data.db < gps_data.sql

CREATE TABLE gps_data (
    id_gps INTEGER PRIMARY KEY AUTOINCREMENT,
    longitude REAL,
    latitude REAL,
    accuracy REAL,
    gps_datetime VARCHAR(20),
    provider VARCHAR(20),
    record_datetime VARCHAR(20),
    is_send INTEGER DEFAULT 0
);
