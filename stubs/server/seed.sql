-- Seed of the replacement exchange server's store (store.db is created from this file on the first
-- start). Server-own tables first, then the tables it exports to the clients (export_db) with their
-- data: settings, document visibility, customers and addresses, categories and products, sales,
-- price types and prices, storages and stock, visit plan, tasks, messages and customer statuses
-- with the layout of their buttons.
-- Dates are "yyyy-MM-dd HH:mm" and are computed when the store is created.

CREATE TABLE accounts (username TEXT PRIMARY KEY, password TEXT NOT NULL, imei TEXT);
CREATE TABLE devices (imei TEXT PRIMARY KEY, session_no INTEGER NOT NULL DEFAULT 0, last_hash TEXT, methods TEXT);
CREATE TABLE received_documents (imei TEXT, doc_table TEXT, id_document TEXT, session_no INTEGER, received_at TEXT, UNIQUE (imei, doc_table, id_document));
CREATE TABLE received_files (imei TEXT, name TEXT, size INTEGER, received_at TEXT);
CREATE TABLE received_statuses (date TEXT, status INTEGER, id_status TEXT, id_customer TEXT, guid TEXT);
CREATE TABLE gps_points (imei TEXT, gps_datetime TEXT, longitude REAL, latitude REAL, accuracy REAL, provider TEXT);

INSERT INTO accounts VALUES ('agent', '1', NULL);
INSERT INTO accounts VALUES ('agent2', '2', NULL);

CREATE TABLE settings (skey TEXT PRIMARY KEY, svalue TEXT);
INSERT INTO settings VALUES ('prefGpsMinTimeMillis', '60000');
INSERT INTO settings VALUES ('prefGpsMinDistanceMeters', '50');
INSERT INTO settings VALUES ('prefGpsRecordType', 'all');
INSERT INTO settings VALUES ('prefGpsWorkTimes', '08:00-20:00');
INSERT INTO settings VALUES ('prefFullTracking', 'true');
INSERT INTO settings VALUES ('prefExchangeSessionTime', '300000');
INSERT INTO settings VALUES ('prefServerMoveNextOnFail', '1');
INSERT INTO settings VALUES ('prefAutoExchange', '0');
INSERT INTO settings VALUES ('prefDefaultObjectId', 'S1');
INSERT INTO settings VALUES ('prefHideStatusesTab', '0');

CREATE TABLE documents (idDocument TEXT PRIMARY KEY, visibility INTEGER, name TEXT, name2 TEXT);
INSERT INTO documents VALUES ('request', 1, 'Заявка', 'Заявки');
INSERT INTO documents VALUES ('payment', 1, 'Оплата', 'Оплаты');
INSERT INTO documents VALUES ('remains', 1, 'Остатки', 'Остатки');
INSERT INTO documents VALUES ('photoreport', 1, 'Фотоотчёт', 'Фотоотчёты');
INSERT INTO documents VALUES ('writeoff', 1, 'Списание', 'Списания');
INSERT INTO documents VALUES ('encashment', 1, 'Инкассация', 'Инкассации');
INSERT INTO documents VALUES ('refund', 1, 'Возврат', 'Возвраты');

CREATE TABLE worksheet_types (id_type TEXT PRIMARY KEY, name TEXT);
INSERT INTO worksheet_types VALUES ('WT1', 'Опрос покупателей');
INSERT INTO worksheet_types VALUES ('WT2', 'Аудит торговой точки');

CREATE TABLE worksheet_params (id_type TEXT, id_param TEXT PRIMARY KEY, label TEXT NOT NULL, type TEXT NOT NULL, default_value TEXT, control_params TEXT);
INSERT INTO worksheet_params VALUES ('WT1', 'WP1', 'Довольны ассортиментом', 'CHECKBOX', '0', '');
INSERT INTO worksheet_params VALUES ('WT1', 'WP2', 'Чего не хватает', 'TEXT', '', '');
INSERT INTO worksheet_params VALUES ('WT1', 'WP5', 'Фото витрины', 'BUTTON', '', 'PHOTO');
INSERT INTO worksheet_params VALUES ('WT1', 'WP6', 'Подпись покупателя', 'BUTTON', '', 'SIGNATURE');
INSERT INTO worksheet_params VALUES ('WT2', 'WP3', 'Число полок', 'NUMBER', '0', '');
INSERT INTO worksheet_params VALUES ('WT2', 'WP4', 'Дата проверки', 'DATE', '', '');

CREATE TABLE customers (id_customer TEXT PRIMARY KEY, name TEXT NOT NULL, code1c TEXT, balance REAL, id_pt TEXT, status TEXT, color TEXT, blocked INTEGER, debt_days REAL, id_storage TEXT);
INSERT INTO customers VALUES ('C1', 'ООО Ромашка', '000001', 12500.50, 'PT1', 'Активный', '#FF000000', 0, 0, 'S1');
INSERT INTO customers VALUES ('C2', 'ИП Васильев А.П.', '000002', -3200, 'PT2', 'Долг', '#FFC00000', 0, 12, 'S1');
INSERT INTO customers VALUES ('C3', 'Магазин «Берёзка»', '000003', 0, 'PT1', 'Активный', '#FF000000', 0, 0, 'S2');

CREATE TABLE address (id_address TEXT PRIMARY KEY, id_customer TEXT, address TEXT, id_pt TEXT, gps_longitude TEXT, gps_latitude TEXT, status TEXT, color TEXT, blocked INTEGER);
INSERT INTO address VALUES ('A1', 'C1', 'г. Тверь, ул. Советская, 12', 'PT1', '35.9119', '56.8587', '', '#FF000000', 0);
INSERT INTO address VALUES ('A2', 'C1', 'г. Тверь, пр. Ленина, 3', 'PT1', '35.8911', '56.8461', '', '#FF000000', 0);
INSERT INTO address VALUES ('A3', 'C2', 'г. Торжок, ул. Мира, 7', 'PT2', '34.9640', '57.0413', '', '#FF000000', 0);
INSERT INTO address VALUES ('A4', 'C3', 'г. Конаково, ул. Энергетиков, 1', 'PT1', '36.7582', '56.7144', '', '#FF000000', 0);

CREATE TABLE categories (id_category TEXT PRIMARY KEY, id_parent TEXT, name TEXT, minAmount REAL);
INSERT INTO categories VALUES ('K1', '00000000-0000-0000-0000-000000000000', 'Напитки', 0);
INSERT INTO categories VALUES ('K2', '00000000-0000-0000-0000-000000000000', 'Бакалея', 0);
INSERT INTO categories VALUES ('K3', 'K1', 'Соки', 0);

CREATE TABLE products (id_product TEXT PRIMARY KEY, name TEXT NOT NULL, id_category TEXT, price REAL, weight REAL, in_pack REAL, picture_name TEXT, picture_datetime TEXT, color TEXT, measure TEXT, barcode TEXT, description TEXT);
INSERT INTO products VALUES ('P1', 'Вода питьевая 0,5 л', 'K1', 25, 0.5, 12, 'p1.png', strftime('%Y-%m-%d %H:%M', 'now', 'localtime'), '#FF000000', 'шт', '4600000000011', 'Негазированная');
INSERT INTO products VALUES ('P2', 'Сок яблочный 1 л', 'K3', 89.9, 1.0, 6, 'p2.png', strftime('%Y-%m-%d %H:%M', 'now', 'localtime'), '#FF000000', 'шт', '4600000000028', '');
INSERT INTO products VALUES ('P3', 'Сок апельсиновый 1 л', 'K3', 94.5, 1.0, 6, '', '', '#FF000000', 'шт', '4600000000035', '');
INSERT INTO products VALUES ('P4', 'Гречка 900 г', 'K2', 79, 0.9, 10, '', '', '#FF000000', 'шт', '4600000000042', '');
INSERT INTO products VALUES ('P5', 'Рис круглый 900 г', 'K2', 72, 0.9, 10, '', '', '#FFC00000', 'шт', '4600000000059', 'Новинка');

CREATE TABLE sellspeed (id_product TEXT, rest_on_date REAL, in_date TEXT NOT NULL, ship REAL, id_customer TEXT, id_address TEXT);
INSERT INTO sellspeed VALUES ('P1', 24, strftime('%Y-%m-%d %H:%M', 'now', 'localtime', '-7 days'), 48, 'C1', 'A1');
INSERT INTO sellspeed VALUES ('P2', 6, strftime('%Y-%m-%d %H:%M', 'now', 'localtime', '-7 days'), 12, 'C1', 'A1');
INSERT INTO sellspeed VALUES ('P4', 10, strftime('%Y-%m-%d %H:%M', 'now', 'localtime', '-14 days'), 20, 'C2', 'A3');

CREATE TABLE price_type (id_pt TEXT PRIMARY KEY, pt_name TEXT, id_base TEXT, coeff REAL, round_side INTEGER);
INSERT INTO price_type VALUES ('PT1', 'Оптовая', '', 1, 0);
INSERT INTO price_type VALUES ('PT2', 'Розничная', 'PT1', 1.15, 1);

CREATE TABLE product_pt (id_product TEXT, id_pt TEXT, price REAL, id_storage TEXT);
INSERT INTO product_pt VALUES ('P1', 'PT1', 25, '');
INSERT INTO product_pt VALUES ('P2', 'PT1', 89.9, '');
INSERT INTO product_pt VALUES ('P3', 'PT1', 94.5, '');
INSERT INTO product_pt VALUES ('P4', 'PT1', 79, '');
INSERT INTO product_pt VALUES ('P5', 'PT1', 72, '');
INSERT INTO product_pt VALUES ('P1', 'PT1', 24, 'S2');

CREATE TABLE price_on_customer (id_product TEXT, id_customer TEXT, custom_price REAL, discount REAL);
INSERT INTO price_on_customer VALUES ('P2', 'C3', 85, 5);

CREATE TABLE product_pt_customer (id_customer TEXT, id_product TEXT, id_pt TEXT, id_address TEXT);
INSERT INTO product_pt_customer VALUES ('C2', 'P1', 'PT1', '');

CREATE TABLE storage (id_storage TEXT PRIMARY KEY, name TEXT, master INTEGER, visibility INTEGER);
INSERT INTO storage VALUES ('S1', 'Основной склад', 1, 1);
INSERT INTO storage VALUES ('S2', 'Склад Конаково', 0, 1);

CREATE TABLE series (id_series TEXT, id_product TEXT, name TEXT, quality TEXT, count REAL, price REAL, id_storage TEXT);
INSERT INTO series VALUES ('SR1', 'P1', 'Партия 11/2026', '', 480, 25, 'S1');
INSERT INTO series VALUES ('SR2', 'P2', 'Партия 10/2026', '', 96, 89.9, 'S1');
INSERT INTO series VALUES ('SR3', 'P4', 'Партия 09/2026', '', 150, 79, 'S1');
INSERT INTO series VALUES ('SR4', 'P1', 'Партия 11/2026', '', 60, 24, 'S2');

CREATE TABLE visitplan (id_visitplan TEXT PRIMARY KEY, id_customer TEXT, id_address TEXT, visit_date TEXT NOT NULL);
INSERT INTO visitplan VALUES ('V1', 'C1', 'A1', strftime('%Y-%m-%d 10:00', 'now', 'localtime'));
INSERT INTO visitplan VALUES ('V2', 'C2', 'A3', strftime('%Y-%m-%d 14:00', 'now', 'localtime'));
INSERT INTO visitplan VALUES ('V3', 'C3', 'A4', strftime('%Y-%m-%d 11:00', 'now', 'localtime', '+1 day'));

CREATE TABLE tasks (id_task TEXT PRIMARY KEY, id_customer TEXT, id_address TEXT, date TEXT NOT NULL, subject TEXT, document_type TEXT, task_type INTEGER, filename TEXT, end_date TEXT NOT NULL, status TEXT, comment TEXT NOT NULL);
INSERT INTO tasks VALUES ('T1', 'C1', 'A1', strftime('%Y-%m-%d 09:00', 'now', 'localtime'), 'Снять остатки по сокам', 'remains', 0, 'tasks/instruction.txt', strftime('%Y-%m-%d 18:00', 'now', 'localtime', '+2 days'), '', '');
INSERT INTO tasks VALUES ('T2', 'C2', 'A3', strftime('%Y-%m-%d 09:00', 'now', 'localtime'), 'Получить оплату по долгу', 'payment', 0, '', strftime('%Y-%m-%d 18:00', 'now', 'localtime'), '', '');

CREATE TABLE messages (id_message TEXT PRIMARY KEY, message_datetime TEXT, message_text TEXT, filename TEXT);
INSERT INTO messages VALUES ('M1', strftime('%Y-%m-%d %H:%M', 'now', 'localtime'), 'С понедельника действует новый прайс-лист.', 'messages/price_list.txt');
INSERT INTO messages VALUES ('M2', strftime('%Y-%m-%d %H:%M', 'now', 'localtime'), 'Напоминаем о плане продаж соков на месяц.', '');

CREATE TABLE statuses (id_status TEXT PRIMARY KEY, name TEXT, color TEXT, lock_ids TEXT, time INTEGER);
INSERT INTO statuses VALUES ('ST1', 'На точке', '#FF008000', '', 0);
INSERT INTO statuses VALUES ('ST2', 'Обед', '#FFC08000', 'ST1', 60);

-- the layout of the status buttons: a row each, the status ids of the row comma-separated
CREATE TABLE statuses_place (label TEXT);
INSERT INTO statuses_place VALUES ('ST1,ST2');
