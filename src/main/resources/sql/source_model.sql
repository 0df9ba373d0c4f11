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

-- The Diesel editor's types (domain diesel), with the examples model-diesel.txt is learned from
-- (model/training-diesel/incidents.tsv): the editor retrains its model from every type of the
-- domain when the user teaches a new one, so these stay in the retrained model.
CREATE TABLE IF NOT EXISTS `Latitude` (val VARCHAR(300), UNIQUE KEY `Latitude_ind` (val));
INSERT IGNORE INTO `Latitude` (val) VALUES ('35.2508'),('35.9195'),('40.8181'),('42.0405'),('31.7403'),('47.2103'),('36.6089'),('26.9431'),('39.2303'),('39.7865'),('25.4333'),('37.0978');
INSERT INTO types (name, type, domain) SELECT 'Latitude', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'Latitude' AND domain = 'diesel');
CREATE TABLE IF NOT EXISTS `Longitude` (val VARCHAR(300), UNIQUE KEY `Longitude_ind` (val));
INSERT IGNORE INTO `Longitude` (val) VALUES ('-87.7200'),('-74.3332'),('-71.8955'),('-108.9647'),('-98.5679'),('-106.2131'),('-121.7475'),('-73.1605'),('-114.6176'),('-117.6603'),('-94.8964'),('-83.9679');
INSERT INTO types (name, type, domain) SELECT 'Longitude', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'Longitude' AND domain = 'diesel');
CREATE TABLE IF NOT EXISTS `EventType` (val VARCHAR(300), UNIQUE KEY `EventType_ind` (val));
INSERT IGNORE INTO `EventType` (val) VALUES ('Protest'),('Fire'),('Accident'),('Flood'),('Riot'),('Sniper'),('Explosion'),('Gunfire'),('Ambush'),('Roadblock'),('Convoy'),('Checkpoint');
INSERT INTO types (name, type, domain) SELECT 'EventType', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'EventType' AND domain = 'diesel');
CREATE TABLE IF NOT EXISTS `Description` (val VARCHAR(300), UNIQUE KEY `Description_ind` (val));
INSERT IGNORE INTO `Description` (val) VALUES ('Road vehicle smoke stopped vehicle vehicle'),('Small fired reported small'),('At group fired crowd patrol road'),('Stopped near small patrol north'),('Smoke heavy vehicle smoke road'),('Gathered vehicle from patrol near traffic'),('Near crowd patrol town stopped patrol'),('Small group shots patrol from'),('Group north crowd north north town vehicle'),('Crowd fired road bridge'),('Traffic smoke vehicle heavy near'),('Smoke near smoke market at market fired');
INSERT INTO types (name, type, domain) SELECT 'Description', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'Description' AND domain = 'diesel');
CREATE TABLE IF NOT EXISTS `SymbolCode` (val VARCHAR(300), UNIQUE KEY `SymbolCode_ind` (val));
INSERT IGNORE INTO `SymbolCode` (val) VALUES ('SHGPUCF----L---'),('SNGPIB----L---'),('SFGPUCI----H---'),('SHGPUCF----K---'),('SUGPUCR----L---'),('SUGPUCR----L---'),('SFGPUCI----K---'),('SHGPUCF----K---'),('SHGPUCF----L---'),('SNGPIB----K---'),('SHGPUCF----L---'),('SNGPIB----K---');
INSERT INTO types (name, type, domain) SELECT 'SymbolCode', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'SymbolCode' AND domain = 'diesel');
CREATE TABLE IF NOT EXISTS `Date` (val VARCHAR(300), UNIQUE KEY `Date_ind` (val));
INSERT IGNORE INTO `Date` (val) VALUES ('9/7/2008'),('7/17/2007'),('1/3/2008'),('10/8/2008'),('6/8/2006'),('11/7/2006'),('5/21/2006'),('3/10/2008'),('12/22/2008'),('9/2/2008'),('9/3/2008'),('7/3/2007');
INSERT INTO types (name, type, domain) SELECT 'Date', 'PT', 'diesel' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM types WHERE name = 'Date' AND domain = 'diesel');
