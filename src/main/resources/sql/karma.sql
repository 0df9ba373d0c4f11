-- The karma database of the planner (browser/map: KarmaUtil, PlanningServiceImpl, DatabaseManager,
-- OmniPlan, PlanStructure, KarmaOntology) and of TrinityUtil. Re-runnable.
-- utf8 (3 bytes a character): the MyISAM keys on varchar(255) columns must stay under 1000 bytes.
-- MyISAM: MATCH ... AGAINST ('x*' IN BOOLEAN MODE) on single columns with no index of their own.
-- Lists are comma-separated text, as the code writes and reads them.
CREATE DATABASE IF NOT EXISTS karma CHARACTER SET utf8;
ALTER DATABASE karma CHARACTER SET utf8;
USE karma;

-- the source tables to index, one table name a row (KarmaUtil.main)
CREATE TABLE IF NOT EXISTS sourcelist (name varchar(255) PRIMARY KEY) ENGINE=MyISAM;

-- the index that KarmaUtil.main drops and rebuilds from sourcelist
CREATE TABLE IF NOT EXISTS _att (attribute varchar(255) PRIMARY KEY, sourcelist varchar(255) default NULL, FULLTEXT(attribute)) ENGINE=MyISAM;
CREATE TABLE IF NOT EXISTS _val (val varchar(255) PRIMARY KEY, attsource varchar(255) default NULL, FULLTEXT(val)) ENGINE=MyISAM;
CREATE TABLE IF NOT EXISTS _source (source varchar(255) PRIMARY KEY, attlist varchar(255) default NULL) ENGINE=MyISAM;

-- the attributes a source joins on, and the sources reachable from a source through them
CREATE TABLE IF NOT EXISTS _binding (source varchar(255) PRIMARY KEY, bindingatt varchar(255) default NULL) ENGINE=MyISAM;
CREATE TABLE IF NOT EXISTS _reachable (source varchar(255) PRIMARY KEY, sourcelist varchar(255) default NULL) ENGINE=MyISAM;

-- the attribute graph: a parent and its children (KarmaOntology)
CREATE TABLE IF NOT EXISTS _ontology (parent varchar(255) default NULL, children varchar(255) default NULL) ENGINE=MyISAM;

-- the user's table during integration (PlanningServiceImpl.invokeIntegrationState reads it as a
-- source): whoever stores that table recreates it with the table's own columns and lists it in
-- _source; until then it is empty
CREATE TABLE IF NOT EXISTS _karmatemp (name varchar(255) default NULL) ENGINE=MyISAM;
