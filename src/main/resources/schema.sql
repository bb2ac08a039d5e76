-- PostgreSQL schema of the User API

CREATE TABLE instance (
  instance_id SERIAL PRIMARY KEY,
  server_name VARCHAR(255) NOT NULL UNIQUE
);

CREATE TABLE users (
  user_id SERIAL PRIMARY KEY,
  instance_id INTEGER NOT NULL REFERENCES instance(instance_id),
  username VARCHAR(255) NOT NULL,
  password VARCHAR(255) NOT NULL,
  enabled BOOLEAN NOT NULL DEFAULT true,
  UNIQUE (instance_id, username)
);

CREATE TABLE app_client (
  client_id SERIAL PRIMARY KEY,
  entered TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  enteredby INTEGER,
  modified TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  modifiedby INTEGER,
  enabled BOOLEAN NOT NULL DEFAULT false,
  application_id VARCHAR(255) NOT NULL,
  application_code VARCHAR(255),
  sandbox_keystore TEXT,
  sandbox_value TEXT,
  production_keystore TEXT,
  production_value TEXT,
  gcm_value TEXT,
  instance_id INTEGER NOT NULL
);

CREATE TABLE device (
  device_id SERIAL PRIMARY KEY,
  app_client_id INTEGER NOT NULL,
  is_production BOOLEAN NOT NULL DEFAULT true,
  device_type VARCHAR(255) NOT NULL,
  device_platform VARCHAR(255),
  device_model VARCHAR(255),
  device_token TEXT NOT NULL,
  user_id INTEGER,
  user_id_date TIMESTAMP,
  entered TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  modified TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  enabled BOOLEAN NOT NULL DEFAULT true,
  processed TIMESTAMP,
  instance_id INTEGER NOT NULL
);
