-- Example sources for the Diesel editor's Integrate tab, loaded into the Diesel database:
--   mysql -uroot dieselxxx < examples/diesel-sources.sql
-- events1 and events2 report events by latitude, longitude and event type (Link); event_types
-- shares event_type with them (Join).
CREATE TABLE IF NOT EXISTS events1 (description VARCHAR(200), latitude DOUBLE, longitude DOUBLE, event_type VARCHAR(200));
DELETE FROM events1;
INSERT INTO events1 VALUES
	('Roadside bomb near the market', 33.3152, 44.3661, 'IED'),
	('Small arms fire at the checkpoint', 33.3406, 44.4009, 'Direct Fire'),
	('Mortar rounds on the base', 33.2625, 44.2346, 'Indirect Fire'),
	('Car bomb at the bridge', 33.3128, 44.3615, 'VBIED');

CREATE TABLE IF NOT EXISTS events2 (latitude DOUBLE, longitude DOUBLE, event_type VARCHAR(200), reported_by VARCHAR(200));
DELETE FROM events2;
INSERT INTO events2 VALUES
	(33.3152, 44.3661, 'IED', 'Patrol 2-7'),
	(33.3406, 44.4009, 'Direct Fire', 'Patrol 1-3'),
	(33.2625, 44.2346, 'IED', 'Patrol 3-1'),
	(33.2980, 44.3500, 'IED', 'Checkpoint 4');

CREATE TABLE IF NOT EXISTS event_types (event_type VARCHAR(200), symbol_code VARCHAR(200));
DELETE FROM event_types;
INSERT INTO event_types VALUES
	('IED', 'OHVPE-----'),
	('VBIED', 'OHVPEV----'),
	('Direct Fire', 'OHVPF-----'),
	('Indirect Fire', 'OHVPI-----');
