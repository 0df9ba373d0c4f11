-- The Diesel database (DieselUtil.DB_NAME, settings.config): the source tables the Integrate tab
-- joins and links, the grid's tables saved by the Table menu and by Join/Link (qtableN), and the
-- column names the Table menu offers per semantic type.
CREATE DATABASE IF NOT EXISTS dieselxxx;
USE dieselxxx;

CREATE TABLE IF NOT EXISTS _att_type (
	attribute VARCHAR(200) NOT NULL,
	type VARCHAR(200) NOT NULL
);
