-- Schema of the asset client_data.db, which BaseDatabase copies to the device on first start.
-- It holds the base tables that DatabaseHelper.upgradeSchema does not create (upgradeSchema then
-- creates the rest and adds its columns; a column already here is skipped). Tables are empty,
-- except the first product-grid columns, which upgradeSchema's own rows (ids 18 and up) follow.
-- The build turns this file into the asset: sqlite3 <out>/client_data.db < client_data.sql

CREATE TABLE sys_params (
    param VARCHAR(100) PRIMARY KEY NOT NULL,
    value VARCHAR(1000)
);

CREATE TABLE customers (
    id_customer CHAR(36) PRIMARY KEY NOT NULL,
    name VARCHAR(256),
    name_lower VARCHAR(256),
    code1c VARCHAR(36),
    balance NUMERIC(15, 4),
    id_pt VARCHAR(36),
    status CHAR(50),
    color CHAR(36),
    blocked INT NOT NULL DEFAULT 0,
    debt_days NUMERIC(15, 4) NOT NULL DEFAULT 0,
    id_storage CHAR(36),
    req_params VARCHAR(200),
    profit NUMERIC(15, 4) NOT NULL DEFAULT 0,
    minAmount NUMERIC(15, 4) NOT NULL DEFAULT 0,
    source CHAR(36),
    rebate NUMERIC(15, 4) NOT NULL DEFAULT 0,
    id_category CHAR(36)
);

CREATE TABLE address (
    id_address CHAR(36) PRIMARY KEY NOT NULL,
    id_customer CHAR(36),
    address VARCHAR(256),
    id_pt VARCHAR(36),
    gps_longitude VARCHAR(36),
    gps_latitude VARCHAR(36),
    status CHAR(50),
    color CHAR(36),
    blocked INT NOT NULL DEFAULT 0
);

CREATE TABLE urlico (
    id_urlico CHAR(36),
    id_address CHAR(36),
    name VARCHAR(256)
);

CREATE TABLE categories (
    id_category CHAR(36) PRIMARY KEY NOT NULL,
    id_parent CHAR(36),
    name VARCHAR(256),
    minAmount NUMERIC(15, 4)
);

CREATE TABLE products (
    id_product CHAR(36) PRIMARY KEY NOT NULL,
    id_category CHAR(36),
    name VARCHAR(256),
    name_lower VARCHAR(256),
    price NUMERIC(15, 4),
    weight NUMERIC(15, 4),
    in_pack NUMERIC(15, 4),
    picture_name VARCHAR(50),
    picture_datetime DATETIME,
    color INT NOT NULL DEFAULT 0,
    product_type INT NOT NULL DEFAULT 0,
    min_count FLOAT(15, 4) NOT NULL DEFAULT 0,
    min_count2 FLOAT(15, 4) NOT NULL DEFAULT 0,
    id_pt_Cost VARCHAR(36),
    profit NUMERIC(15, 4) NOT NULL DEFAULT 0,
    barcode VARCHAR(36),
    measure VARCHAR(50),
    lock_discount INT NOT NULL DEFAULT 0,
    description VARCHAR(1024),
    min_price FLOAT(15, 8),
    tax_level NUMERIC(15, 4),
    id_pt_min VARCHAR(36)
);

CREATE TABLE series (
    id_series CHAR(36),
    id_product CHAR(36),
    name VARCHAR(256),
    quality VARCHAR(100),
    count NUMERIC(15, 4),
    price NUMERIC(15, 4),
    id_storage CHAR(36) DEFAULT '0'
);

CREATE TABLE sellspeed (
    id_product CHAR(36),
    id_customer CHAR(36),
    id_address CHAR(36),
    rest_on_date NUMERIC(15, 4),
    in_date DATETIME,
    ship NUMERIC(15, 4),
    ship_price FLOAT(15, 8),
    shipping_date DATETIME
);

CREATE TABLE visitplan (
    id_visitplan CHAR(36) PRIMARY KEY NOT NULL,
    id_customer CHAR(36),
    id_address CHAR(36),
    visit_date DATETIME,
    visited INT NOT NULL DEFAULT 0
);

CREATE TABLE custom_params (
    id_param CHAR(36) NOT NULL,
    code1c VARCHAR(36),
    label VARCHAR(50),
    type VARCHAR(30),
    default_value VARCHAR(200),
    control_params VARCHAR(200),
    required_param INT,
    visibility INT NOT NULL DEFAULT 0
);

CREATE TABLE requests (
    id_request CHAR(36) PRIMARY KEY NOT NULL,
    id_customer CHAR(36),
    id_address CHAR(36),
    name VARCHAR(256),
    address VARCHAR(256),
    req_datetime DATETIME,
    req_comment VARCHAR(1000),
    req_params VARCHAR(200),
    delivery VARCHAR(100),
    delivery_date DATETIME,
    req_sum NUMERIC(15, 4),
    req_weight NUMERIC(15, 4),
    req_positions INT,
    req_count INT,
    status VARCHAR(30),
    message VARCHAR(1000),
    to_send INT NOT NULL DEFAULT 0,
    is_send INT NOT NULL DEFAULT 0,
    id_location CHAR(36),
    id_storage CHAR(36),
    id_pt VARCHAR(36),
    code1c VARCHAR(36),
    color INT NOT NULL DEFAULT -1,
    payment NUMERIC(15, 2),
    id_contract CHAR(36),
    filename CHAR(50),
    id_delivery_address CHAR(36),
    product_type INT,
    idDocument CHAR(36),
    source CHAR(36)
);

CREATE TABLE request_data (
    id_request_data CHAR(36) PRIMARY KEY NOT NULL,
    id_request CHAR(36),
    id_urlico CHAR(36),
    id_product CHAR(36),
    id_series CHAR(36),
    prod_rest FLOAT(15, 4),
    count FLOAT(15, 4),
    id_pt VARCHAR(36),
    price NUMERIC(15, 4),
    price_edited INT NOT NULL DEFAULT 0,
    discount NUMERIC(15, 4) NOT NULL DEFAULT 0,
    price_client NUMERIC(15, 4),
    price_discount NUMERIC(15, 4),
    comment VARCHAR(256),
    message VARCHAR(256),
    of_base INT NOT NULL DEFAULT 0,
    id_discount VARCHAR(36),
    id_measure VARCHAR(36)
);

CREATE TABLE temp_request_data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    id_request CHAR(36),
    id_urlico CHAR(36),
    id_product CHAR(36),
    id_series CHAR(36),
    temp_count FLOAT(15, 4),
    temp_rest FLOAT(15, 4),
    temp_price NUMERIC(15, 4),
    id_pt VARCHAR(36),
    price_edited INT NOT NULL DEFAULT 0,
    discount NUMERIC(15, 4) NOT NULL DEFAULT 0,
    price_client NUMERIC(15, 4),
    price_discount NUMERIC(15, 4),
    comment VARCHAR(256),
    message VARCHAR(256),
    of_base INT NOT NULL DEFAULT 1,
    id_discount VARCHAR(36),
    id_measure VARCHAR(36)
);

CREATE TABLE request_params (
    id_request_param INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    id_request CHAR(36),
    id_param CHAR(36),
    value VARCHAR(256),
    is_send INT NOT NULL DEFAULT 0
);

-- Columns of the product grids (order, product choice). upgradeSchema inserts rows 18 and up
-- positionally, in this column order.
CREATE TABLE columns (
    id_column INTEGER PRIMARY KEY NOT NULL,
    col_label VARCHAR(100),
    col_width INT,
    col_order INT,
    col_visibility INT,
    col_field VARCHAR(50),
    data_type VARCHAR(20),
    sort_flag INT DEFAULT 0
);
INSERT INTO columns VALUES (1, 'Наименование', 250, 0, 1, 'name', 'string', 0);
INSERT INTO columns VALUES (2, 'Кол-во', 80, 1, 1, 'temp_count', 'float', 0);
INSERT INTO columns VALUES (3, 'Цена', 100, 2, 1, 'price', 'float', 0);
INSERT INTO columns VALUES (4, 'Остаток', 90, 3, 1, 'temp_rest', 'float', 0);
INSERT INTO columns VALUES (5, 'Вес', 80, 4, 1, 'weight', 'float', 0);
INSERT INTO columns VALUES (6, 'В упаковке', 90, 5, 0, 'in_pack', 'float', 0);
INSERT INTO columns VALUES (7, 'Упаковок', 90, 6, 0, 'packs', 'float', 0);
INSERT INTO columns VALUES (8, 'Юр. лицо', 120, 7, 0, 'urlico_name', 'string', 0);
INSERT INTO columns VALUES (9, 'Остаток на дату', 100, 8, 0, 'rest_on_date', 'float', 0);
INSERT INTO columns VALUES (10, 'Дата остатка', 110, 9, 0, 'in_date', 'string', 0);
INSERT INTO columns VALUES (11, 'Отгрузка', 100, 10, 0, 'ship', 'float', 0);
INSERT INTO columns VALUES (12, 'Продажи в день', 100, 11, 0, 'sells_a_day', 'float', 0);
INSERT INTO columns VALUES (13, 'Продажи в неделю', 100, 12, 0, 'sells_a_week', 'float', 0);
INSERT INTO columns VALUES (14, 'Продажи в месяц', 100, 13, 0, 'sells_a_month', 'float', 0);
INSERT INTO columns VALUES (15, 'Серии', 90, 14, 0, 'series_count', 'float', 0);
INSERT INTO columns VALUES (16, 'По сериям', 90, 15, 0, 'by_series', 'float', 0);
INSERT INTO columns VALUES (17, 'Штрихкод', 120, 16, 0, 'barcode', 'string', 0);
