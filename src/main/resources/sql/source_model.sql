-- The semantic labeling training store: the types table lists each type's name, kind (PT for a
-- simple type, CT for a complex type) and domain; the code creates one table per type, holding
-- its example values in the column val.
CREATE DATABASE IF NOT EXISTS source_model;
USE source_model;
CREATE TABLE IF NOT EXISTS types (
  name VARCHAR(100) NOT NULL,
  type VARCHAR(2) NOT NULL,
  domain VARCHAR(100) NOT NULL
);
