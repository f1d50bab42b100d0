-- R.raw.demo_kafic: demo database of a café.
INSERT INTO POSTAVKE (OIB_PODUZETNIKA, NAZIV_PODUZETNIKA, DEMO_CERT, OZNAKA_PP, OZNAKA_PRVOG_RACUNA, PDV_JE_U_SUSTAVU, R1R2, ADRESA_JE_FIZICKA, BROJ_KOPIJA_RACUNA, BROJ_STOLOVA, CONNECTION_TIME_OUT_SEC, SOCKET_TIMEOUT_SEC, SORTIRANJE_ARTIKALA)
 VALUES ('12345678903', 'Demo kafić', 1, 'PP1', 1, 0, 'R1', 1, '1', '5', '10', '10', 1);
INSERT INTO GRUPE (_id, NAZIV, SIFRA, REDOSLIJED, BOJA_POZADINE, BOJA_TEKSTA, DELETED, INSERTED, CHANGED) VALUES
 (1, 'Kava', '1', 1, -7508381, -1, 0, 1, 1),
 (2, 'Sokovi', '2', 2, -16738680, -1, 0, 1, 1),
 (3, 'Pivo', '3', 3, -3355444, -16777216, 0, 1, 1);
INSERT INTO ARTIKLI (_id, NAZIV, NAZIV_ZA_TIPKU, SIFRA, JMJ, CIJENA, POVRATNA_NAKNADA, REDOSLIJED, FAVORIT_REDOSLIJED, USLUGA, UVIJEK_UNOS_KOLICINE, POCETNO_STANJE, DELETED, INSERTED, CHANGED, ID_GRUPE, ID_POREZNE_GRUPE) VALUES
 (1, 'Espresso', 'Espresso', '101', 'kom', 150, 0, 1, 1, 0, 0, 0, 0, 1, 1, 1, 4),
 (2, 'Kava s mlijekom', 'Kava mlijeko', '102', 'kom', 180, 0, 2, 2, 0, 0, 0, 0, 1, 1, 1, 4),
 (3, 'Cappuccino', 'Cappuccino', '103', 'kom', 200, 0, 3, 0, 0, 0, 0, 0, 1, 1, 1, 4),
 (4, 'Sok od naranče', 'Naranča', '201', 'kom', 250, 0, 1, 0, 0, 0, 0, 0, 1, 1, 2, 4),
 (5, 'Mineralna voda', 'Mineralna', '202', 'kom', 200, 7, 2, 0, 0, 0, 0, 0, 1, 1, 2, 4),
 (6, 'Točeno pivo 0,5', 'Pivo 0,5', '301', 'kom', 350, 0, 1, 3, 0, 0, 0, 0, 1, 1, 3, 4),
 (7, 'Pivo u boci', 'Pivo boca', '302', 'kom', 300, 7, 2, 0, 0, 0, 0, 0, 1, 1, 3, 4);
