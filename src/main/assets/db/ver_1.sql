CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, label TEXT, action TEXT, time INTEGER, status INTEGER);
CREATE TABLE eventParams (eventId INTEGER, key TEXT, value TEXT);
